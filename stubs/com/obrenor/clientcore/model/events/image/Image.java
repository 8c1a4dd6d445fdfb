// Stand-in for the messaging client SDK (not served): one stored size of an image message.
package com.obrenor.clientcore.model.events.image;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Image implements Serializable, Parcelable {

    private final String url;
    private final String id;
    private final String type;
    private final String size;

    public Image(String url, String id, String type, String size) {
        this.url = url;
        this.id = id;
        this.type = type;
        this.size = size;
    }

    private Image(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getSize() {
        return size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
        out.writeString(id);
        out.writeString(type);
        out.writeString(size);
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
