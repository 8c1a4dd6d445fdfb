/*
 * Holds one stored rendition of an image: its size variant, id, URL and size. It is built either
 * from an API Image or from a Parcel. Equality, hashing and parceling cover all four fields.
 */
package com.obrenor.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.events.image.Image;

import java.io.Serializable;

public class NexmoImageRepresentation implements Serializable, Parcelable {

    private final ImageVariant variant;
    private final String id;
    private final String url;
    private final long size;

    private static final String TAG = NexmoImageRepresentation.class.getName();
    public static final Creator<NexmoImageRepresentation> CREATOR = new Creator<NexmoImageRepresentation>() {
        @Override
        public NexmoImageRepresentation createFromParcel(Parcel in) {
            return new NexmoImageRepresentation(in);
        }

        @Override
        public NexmoImageRepresentation[] newArray(int size) {
            return new NexmoImageRepresentation[size];
        }
    };

    /**
     * Parcels store the ordinal and the Image constructor maps by exact constant name, so both
     * renaming and reordering constants change how stored data is read.
     */
    public enum ImageVariant {
        ORIGINAL,
        MEDIUM,
        THUMBNAIL
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NexmoImageRepresentation)) return false;

        NexmoImageRepresentation that = (NexmoImageRepresentation) o;

        if (this.size != that.size) return false;
        if (this.variant != that.variant) return false;
        if (!this.id.equals(that.id)) return false;
        return this.url.equals(that.url);

    }

    @Override
    public int hashCode() {
        int result = variant.hashCode();
        result = 31 * result + id.hashCode();
        result = 31 * result + url.hashCode();
        // Folds the 64-bit size into an int by XOR-ing its high and low halves, the same mixing
        // Long.hashCode uses; for size 4096 the high half is 0 and the term is 4096.
        result = 31 * result + (int) (size ^ (size >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return TAG + "{" +
                "id='" + id + "', " +
                "url='" + url + "', " +
                "size='" + size + "'}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.variant.ordinal());
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeLong(this.size);
    }

    NexmoImageRepresentation(ImageVariant variant, String id, String url, long size) {
        this.variant = variant;
        this.id = id;
        this.url = url;
        this.size = size;
    }

    NexmoImageRepresentation(Image image) {
        // The API type string must equal a constant name exactly, or valueOf throws
        // IllegalArgumentException. The size string is parsed as a double and rounded to the
        // nearest long, so "1024.6" becomes 1025, and a non-numeric string throws
        // NumberFormatException.
        this(ImageVariant.valueOf(image.getType()),
                image.getId(),
                image.getUrl(),
                Math.round(Double.parseDouble(image.getSize())));
    }

    NexmoImageRepresentation(Parcel in) {
        variant = ImageVariant.values()[in.readInt()];
        id = in.readString();
        url = in.readString();
        size = in.readLong();
    }
}
