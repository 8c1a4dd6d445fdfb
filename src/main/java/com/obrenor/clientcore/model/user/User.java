/*
 * Immutable user profile made of id, name, display name, image URL and media, mapped from JSON
 * keys through Gson annotations. It can be passed between Android components as a Parcelable or a
 * Serializable. The four-argument constructor leaves media null, the five-argument one sets every
 * field, and the parcel constructor reads fields in the order writeToParcel writes them. media has
 * no getter, so it is visible only through equals, hashCode, toString and the parcel. Each
 * constructor logs the built user through DebugLogger.
 */
package com.obrenor.clientcore.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

import logging.DebugLogger;

public class User implements Serializable, Parcelable {
    /**
     * Rebuilds users through the public parcel constructor; newArray only allocates an empty array
     * of the given size.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        public User createFromParcel(Parcel parcel) {
            return new User(parcel);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };
    private static final String logTag = User.class.getName();
    @SerializedName("id")
    private final String id;

    @SerializedName("name")
    private final String name;

    @SerializedName("display_name")
    private final String displayName;

    @SerializedName("image_url")
    private final String imageUrl;

    @SerializedName("media")
    private final String media;

    /**
     * Same as calling the five-argument constructor with null for media.
     */
    public User(String id, String name, String displayName, String imageUrl) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
        this.imageUrl = imageUrl;
        this.media = null;
        DebugLogger.debug(logTag, toString());
    }

    public User(String id, String name, String displayName, String imageUrl, String media) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
        this.imageUrl = imageUrl;
        this.media = media;
        DebugLogger.debug(logTag, this.toString());
    }

    /**
     * Reads id, name, displayName, imageUrl, media: the same order writeToParcel uses. Reordering
     * either side shifts every later field into the wrong slot.
     */
    public User(Parcel parcel) {
        this.id = parcel.readString();
        this.name = parcel.readString();
        this.displayName = parcel.readString();
        this.imageUrl = parcel.readString();
        this.media = parcel.readString();
        DebugLogger.debug(logTag, "parcel ctr: " + this.toString());
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getId() {
        return this.id;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getName() {
        return this.name;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * All five fields, media included, must match through Objects.equals, so null fields compare
     * equal to null.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof User)) {
            return false;
        } else {
            User other = (User) o;
            if (!Objects.equals(this.displayName, other.displayName)) {
                return false;
            } else if (!Objects.equals(this.name, other.name)) {
                return false;
            } else if (!Objects.equals(this.id, other.id)) {
                return false;
            } else if (!Objects.equals(this.media, other.media)) {
                return false;
            } else {
                return Objects.equals(this.imageUrl, other.imageUrl);
            }
        }
    }

    /**
     * Combines id, displayName, name, id, imageUrl and media in that order with multiplier 31,
     * with null counting as 0; int overflow simply wraps. Every field compared by equals takes
     * part, so equal users always produce equal hashes.
     */
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result *= 31;
        result += displayName != null ? displayName.hashCode() : 0;
        result *= 31;
        result += name != null ? name.hashCode() : 0;
        result *= 31;
        result += id != null ? id.hashCode() : 0;
        result *= 31;
        result += imageUrl != null ? imageUrl.hashCode() : 0;
        result *= 31;
        result += media != null ? media.hashCode() : 0;
        return result;
    }

    public String toString() {
        return "User{id='" + id + '\'' + ", name='" + name + '\'' + ", displayName='" + displayName + '\'' + ", imageUrl='" + imageUrl + '\'' + ", media='" + this.media + '\'' + '}';
    }

    /**
     * Write order must match the parcel constructor field for field.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.displayName);
        parcel.writeString(this.imageUrl);
        parcel.writeString(this.media);
    }
}
