// Stand-in for the messaging client SDK (not served): a member's media state as the server sends it.
package com.obrenor.clientcore.model.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class Media implements Serializable, Parcelable {

    @SerializedName("audio_settings") private final Audio audioSettings;

    public Media(Audio audioSettings) {
        this.audioSettings = audioSettings;
    }

    private Media(Parcel in) {
        audioSettings = in.readParcelable(Audio.class.getClassLoader());
    }

    public Audio getAudioSettings() {
        return audioSettings;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Media && Objects.equals(audioSettings, ((Media) o).audioSettings);
    }

    @Override
    public int hashCode() {
        return audioSettings != null ? audioSettings.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(audioSettings, flags);
    }

    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
