/*
 * Carries three audio flags for a member (earmuffed, enabled, muted), filled from JSON by Gson or
 * rebuilt from a Parcel. There is no public constructor, so objects come from deserialization or
 * from CREATOR. Equality and hashing compare all three flags.
 */
package com.obrenor.clientcore.model.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Audio implements Serializable, Parcelable {

    @SerializedName("earmuffed")            private final boolean earmuffed;
    @SerializedName("enabled")              private final boolean enabled;
    @SerializedName("muted")                private final boolean muted;

    public boolean isEarmuffed() {
        return earmuffed;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isMuted() {
        return muted;
    }

    @Override public int describeContents() { return 0; }
    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass is compared rather than using instanceof, so a subclass instance is never equal
        // to a plain Audio.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Audio audio = (Audio) o;
        if (earmuffed != audio.earmuffed) {
            return false;
        }
        if (enabled != audio.enabled) {
            return false;
        }
        if (muted != audio.muted) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        int result = 0;
        // Each flag adds 1 or 0 in base-31 order. For example, earmuffed true, enabled false and
        // muted true give 1, then 31, then 962.
        result = 31 * result + (earmuffed ? 1 : 0);
        result = 31 * result + (enabled ? 1 : 0);
        result = 31 * result + (muted ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Audio{" +
                "earmuffed=" + earmuffed +
                ", enabled=" + enabled +
                ", muted=" + muted +
                "}";
    }

    @Override public void writeToParcel(Parcel out, int flags) {
        // Each flag is written as one byte, 1 or 0, in the order the private constructor reads
        // them back with != 0.
        out.writeByte((byte)(earmuffed ? 1 : 0));
        out.writeByte((byte) (enabled ? 1 : 0));
        out.writeByte((byte) (muted ? 1 : 0));
    }
    private Audio(Parcel in) {
        this.earmuffed = in.readByte() != 0;
        this.enabled = in.readByte() != 0;
        this.muted = in.readByte() != 0;

    }
    public static final Parcelable.Creator<Audio> CREATOR = new Parcelable.Creator<Audio>() {
        @Override public Audio createFromParcel(Parcel in) { return new Audio(in); }
        @Override public Audio[] newArray(int size) { return new Audio[size]; }
    };
}
