/*
 * Holds the immutable settings for an ECG recording (mains frequency, preview filter, duration
 * limits and two flags) and carries them across Android components as a Parcelable. writeToParcel
 * and the Parcel constructor form a pair that must read fields in exactly the order they were
 * written. CREATOR is the entry point Android uses to rebuild an instance.
 */
package com.evdabex.ecg.record;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdabex.ecgcore.MainsFrequency;

import com.evdabex.api.FilterType;

public class RecordingSettings implements Parcelable {

    public final MainsFrequency mainsFrequency;
    public final FilterType previewFilter;
    /**
     * Durations are in milliseconds; the constructor does not check that the minimum is below the
     * maximum.
     */
    public final int minRecDurationMs;
    public final int maxRecDurationMs;

    @Deprecated
    public final boolean noiseDetectorEnabled;
    public final boolean voiceEnabled;

    public RecordingSettings(MainsFrequency mainsFrequency, FilterType previewFilter, int minRecDurationMs, int maxRecDurationMs, boolean noiseDetectorEnabled, boolean voiceEnabled) {
        this.mainsFrequency = mainsFrequency;
        this.previewFilter = previewFilter;
        this.minRecDurationMs = minRecDurationMs;
        this.maxRecDurationMs = maxRecDurationMs;
        this.noiseDetectorEnabled = noiseDetectorEnabled;
        this.voiceEnabled = voiceEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "RecordingSettings{" +
                "mainsFreq=" +  mainsFrequency +
                ", previewFilter=" + previewFilter +
                ", minRecDurationMs=" + minRecDurationMs +
                ", maxRecDurationMs=" + maxRecDurationMs +
                ", noiseDetectorEnabled=" + noiseDetectorEnabled +
                ", voiceEnabled=" + voiceEnabled +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Enums travel as their ordinal, with -1 standing for null. For example, a filter at index
        // 2 writes 2 and is read back as FilterType.values()[2], so reordering enum constants changes
        // the meaning of data that was already parceled.
        dest.writeInt(this.mainsFrequency == null ? -1 : this.mainsFrequency.ordinal());
        dest.writeInt(this.previewFilter == null ? -1 : this.previewFilter.ordinal());
        dest.writeInt(this.minRecDurationMs);
        dest.writeInt(this.maxRecDurationMs);
        dest.writeByte(this.noiseDetectorEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.voiceEnabled ? (byte) 1 : (byte) 0);
    }

    protected RecordingSettings(Parcel in) {
        int tmpMainsFrequency = in.readInt();
        // An ordinal outside the current enum's range throws ArrayIndexOutOfBoundsException here.
        this.mainsFrequency = tmpMainsFrequency == -1 ? null : MainsFrequency.values()[tmpMainsFrequency];
        int tmpPreviewFilter = in.readInt();
        this.previewFilter = tmpPreviewFilter == -1 ? null : FilterType.values()[tmpPreviewFilter];
        this.minRecDurationMs = in.readInt();
        this.maxRecDurationMs = in.readInt();
        // Booleans were written as 1 or 0, so any nonzero byte reads as true.
        this.noiseDetectorEnabled = in.readByte() != 0;
        this.voiceEnabled = in.readByte() != 0;
    }

    public static final Parcelable.Creator<RecordingSettings> CREATOR = new Parcelable.Creator<RecordingSettings>() {
        @Override
        public RecordingSettings createFromParcel(Parcel source) {
            return new RecordingSettings(source);
        }

        @Override
        public RecordingSettings[] newArray(int size) {
            return new RecordingSettings[size];
        }
    };
}
