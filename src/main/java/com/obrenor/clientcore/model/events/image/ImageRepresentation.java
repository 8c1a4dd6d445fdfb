/*
 * Holds one image in up to three sizes (original, medium, thumbnail) plus an id, filled from JSON
 * through Gson field names and carried between Android components as a Parcelable or through Java
 * serialization. Equality and hashing cover all four fields with null-safe checks, so two
 * instances built from the same data compare equal. The parcel path writes and reads the fields in
 * one fixed order, and both constructors log the finished object through DebugLogger.
 */
package com.obrenor.clientcore.model.events.image;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import logging.DebugLogger;

public class ImageRepresentation implements Serializable, Parcelable {
    /**
     * The fully qualified class name, used as the DebugLogger tag by both constructors.
     */
    private static final String         logTag          = ImageRepresentation.class.getName();

    /**
     * Has no getter; it only takes part in equals, hashCode, toString and parcelling.
     */
    @SerializedName("id")       private final String     representationId;
    @SerializedName("original") private final Image      original;
    @SerializedName("medium")   private final Image      medium;
    @SerializedName("thumbnail") private final Image     thumbnail;

    public Image    getMedium()   { return medium; }
    public Image    getOriginal() { return original; }
    public Image    getThumbnail() { return thumbnail; }

    @Override public int describeContents() { return 0; }

    @Override public boolean equals(Object o) {
        if (o == this) { return true; }
        if (!(o instanceof ImageRepresentation)) return false;
        ImageRepresentation other = (ImageRepresentation)o;
        // Null-safe match: both null counts as equal, but one null and one set does not. The same
        // pattern repeats for the three images below.
        if (representationId != null ? !representationId.equals(other.representationId) : other.representationId != null) { return false; }
        if (original != null ? !original.equals(other.original) : other.original != null) { return false; }
        if (medium != null ? !medium.equals(other.medium) : other.medium != null) { return false; }
        if (thumbnail != null ? !thumbnail.equals(other.thumbnail) : other.thumbnail != null) { return false; }
        return true;
    }
    @Override public int hashCode() {
        int result = 0;
        result = 31 * result + ((representationId != null) ? representationId.hashCode() : 0);
        result = 31 * result + ((original != null) ? original.hashCode() : 0);
        // Hashes thumbnail before medium, unlike the order in equals. This is harmless because the
        // same four fields are used, so equal objects still get equal hashes.
        result = 31 * result + ((thumbnail != null) ? thumbnail.hashCode() : 0);
        result = 31 * result + ((medium != null) ? medium.hashCode() : 0);
        return result;
    }
    @Override public String toString() {
        return "ImageRepresentation{" +
            "\n id:" + representationId +
            "\noriginal:" + original +
            "\nmedium:" + medium +
            "\nthumbnail:" + thumbnail +
            "\n}";
    }
    /**
     * The write order here must match the reads in the Parcel constructor; swapping two
     * writeParcelable calls would load medium into original, and so on.
     */
    @Override public void writeToParcel(Parcel out, int flags) {
        out.writeString(representationId);
        out.writeParcelable(original, flags);
        out.writeParcelable(medium, flags);
        out.writeParcelable(thumbnail, flags);
    }
    public ImageRepresentation(String representationId, Image original, Image medium, Image thumbnail) {
        this.representationId = representationId;
        this.original = original;
        this.medium = medium;
        this.thumbnail = thumbnail;
        DebugLogger.debug(logTag, "" + toString());
    }
    private ImageRepresentation(Parcel in) {
        this.representationId = in.readString();
        // Image's class loader is passed so the parcel can find Image's creator when it rebuilds
        // the nested object.
        this.original = in.readParcelable(Image.class.getClassLoader());
        this.medium = in.readParcelable(Image.class.getClassLoader());
        this.thumbnail = in.readParcelable(Image.class.getClassLoader());
        DebugLogger.debug(logTag, "parcel ctr: " + toString());
    }
    /**
     * Android rebuilds parcelled objects through this static field, which must be named CREATOR;
     * newArray supports arrays of this type.
     */
    public static final Creator<ImageRepresentation> CREATOR = new Creator<ImageRepresentation>() {
        @Override public ImageRepresentation createFromParcel(Parcel in) { return new ImageRepresentation(in); }
        @Override public ImageRepresentation[] newArray(int size) { return new ImageRepresentation[size]; }
    };
}
