package com.obrenor.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.member.Media;

import java.io.Serializable;
import java.util.Objects;

/**
 * Represents the media element in a member
 *
 *  @see NexmoMember
 */

public class NexmoMedia implements Serializable, Parcelable {
    private static String TAG = NexmoMedia.class.getName();

    /**
     * indicates if the member is established
     */
    private boolean isEnabled;
    /**
     * indicates if the member has an ear muff on
     */
    private boolean isEarmuffed;
    /**
     * indicates if the member is muted
     */
    private boolean isMuted;

    /**
     * Checks if the member is muted
     * @return true only if the member is muted,
     * Default value is false
     */
    public boolean isMuted() {
        return isMuted;
    }

    /**
     * Checks if the member has an ear muff on
     * @return true only if the member has an ear muff on,
     * Default value is false
     */
    public boolean isEarmuffed() {
        return isEarmuffed;
    }

    /**
     * Checks if the member is established
     *
     * @return true only if the member is established,
     * Default value is false
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    public NexmoMedia(boolean isEnabled, boolean isMuted, boolean isEarmuffed) {
        this.isEnabled = isEnabled;
        this.isMuted = isMuted;
        this.isEarmuffed = isEarmuffed;
    }

    /**
     * Requires a non-null med. If it has no audio settings, all three flags keep their default
     * false.
     */
    public NexmoMedia(Media med) {
        if (med.getAudioSettings() != null) {
            this.setEnabled(med.getAudioSettings().isEnabled());
            this.setMuted(med.getAudioSettings().isMuted());
            this.setEarmuffed(med.getAudioSettings().isEarmuffed());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each flag is written as 1 or 0 in the order enabled, muted, earmuffed. The parcel
        // constructor reads them back in that order, so the two must change together.
        out.writeInt(isEnabled ? 1 : 0);
        out.writeInt(isMuted ? 1 : 0);
        out.writeInt(isEarmuffed ? 1 : 0);
    }

    public static final Parcelable.Creator<NexmoMedia> CREATOR = new Parcelable.Creator<NexmoMedia>() {
        @Override
        public NexmoMedia createFromParcel(Parcel in) {
            return new NexmoMedia(in);
        }

        @Override
        public NexmoMedia[] newArray(int size) {
            return new NexmoMedia[size];
        }
    };

    private NexmoMedia(Parcel in) {
        // Only the value 1 reads as true; anything else reads as false. The read order must match
        // writeToParcel.
        isEnabled = in.readInt() == 1;
        isMuted = in.readInt() == 1;
        isEarmuffed = in.readInt() == 1;
    }

    /**
     * These setters are private, so after construction the flags cannot change. NexmoMember swaps
     * in a new instance instead.
     */
    private void setEarmuffed(boolean isEarmuffed) {
        this.isEarmuffed = isEarmuffed;
    }

    private void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    private void setMuted(boolean isMuted) {
        this.isMuted = isMuted;
    }

    /**
     * Checks if two member NexmoMedia objects are the same. The comparison checks if the NexmoMedia
     * boolean values are the same.
     *
     * @param o The object to compare to
     * @return true if NexmoMedia objects are the same
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NexmoMedia)) return false;

        NexmoMedia that = (NexmoMedia) o;

        if (isEnabled != that.isEnabled) return false;
        if (isMuted != that.isMuted) return false;
        return isEarmuffed == that.isEarmuffed;
    }

    @Override
    public int hashCode() {
        // Hashes the same three flags that equals compares, so equal objects always share a hash.
        return Objects.hash(isEnabled, isMuted, isEarmuffed);
    }

    @Override
    public String toString() {
        return "NexmoMedia{" +
                "enabled=" + isEnabled +
                ", muted=" + isMuted +
                ", earmuffed=" + isEarmuffed +
                '}';
    }
}
