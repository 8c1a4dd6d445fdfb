/*
 * Describes one endpoint of a channel as five strings (type, user, number, uri, extension), filled
 * by Gson or rebuilt from a Parcel. Channel holds two of these as its from and to sides. The type
 * string is stored raw and converted to a ChannelType on each getType call. Equality, hashing and
 * parcelling all use the five fields, and the parcel write and read orders must stay the same.
 */
package com.obrenor.clientcore.model.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.enums.ChannelType;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class Direction implements Serializable, Parcelable {

    @SerializedName("type")                 private final String type;
    @SerializedName("user")                 private final String user;
    @SerializedName("number")               private final String number;
    @SerializedName("uri")                  private final String uri;
    @SerializedName("extension")            private final String extension;

    public String getExtension() {
        return extension;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Parses the stored string on every call; the result is not cached.
     */
    public ChannelType getType() {
        return  ChannelType.fromString(type);
    }

    public String getUri() {
        return uri;
    }


    @Override public int describeContents() { return 0; }

    public String getUser() {
        return user;
    }

    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Direction that = (Direction) o;
        // Objects.equals treats two nulls as equal, so endpoints with the same missing fields
        // still match.
        if (!Objects.equals(type, that.type)) {
            return false;
        }
        if (!Objects.equals(user, that.user)) {
            return false;
        }
        if (!Objects.equals(number, that.number)) {
            return false;
        }
        if (!Objects.equals(uri, that.uri)) {
            return false;
        }
        if (!Objects.equals(extension, that.extension)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        // Starts from the type hash rather than zero; a null field adds 0 before the next multiply
        // by 31.
        int result = (type != null ? type.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (number != null ? number.hashCode() : 0);
        result = 31 * result + (uri != null ? uri.hashCode() : 0);
        result = 31 * result + (extension != null ? extension.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The printed label is ChannelEndPoint, not Direction, so searches through logs should use
        // that text.
        return "ChannelEndPoint{" +
                "type=" + type +
                ", user=" + user +
                ", number=" + number +
                ", uri=" + uri +
                ", extension=" + extension +
                "}";
    }

    /**
     * Writes five strings in a fixed order, which the Parcel constructor reads back in the same
     * order; writeString accepts null values.
     */
    @Override public void writeToParcel(Parcel out, int flags) {
        out.writeString(type);
        out.writeString(user);
        out.writeString(number);
        out.writeString(uri);
        out.writeString(extension);
    }
    public Direction(String type, String user, String number, String uri, String extension) {
        this.type = type;
        this.user = user;
        this.number = number;
        this.uri = uri;
        this.extension = extension;
    }
    private Direction(Parcel in) {
        this.type = in.readString();
        this.user = in.readString();
        this.number = in.readString();
        this.uri = in.readString();
        this.extension = in.readString();

    }
    public static final Creator<Direction> CREATOR = new Creator<Direction>() {
        @Override public Direction createFromParcel(Parcel in) { return new Direction(in); }
        @Override public Direction[] newArray(int size) { return new Direction[size]; }
    };
}
