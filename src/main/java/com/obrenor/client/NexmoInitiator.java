/*
 * Immutable record of who started something: an id, a name, a type string and whether a user did
 * it. Its only behavior is parceling, where byUser travels first as a single byte and the three
 * strings follow in a fixed order.
 */
package com.obrenor.client;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class NexmoInitiator implements Serializable, Parcelable {

    private final String id;
    private final String name;
    private final String type;
    private final boolean byUser;

    private static final String TAG = NexmoInitiator.class.getName();
    public static final Parcelable.Creator<NexmoInitiator> CREATOR =
            new Parcelable.Creator<NexmoInitiator>() {
        @Override
        public NexmoInitiator createFromParcel(Parcel in) {
            return new NexmoInitiator(in);
        }

        @Override
        public NexmoInitiator[] newArray(int size) {
            return new NexmoInitiator[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // byUser is stored as one byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (this.byUser ? 1 : 0));
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.type);
    }

    NexmoInitiator(String id, String name, String type, boolean byUser) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.byUser = byUser;
    }

    NexmoInitiator(Parcel in) {
        byUser = in.readByte() != 0;
        id = in.readString();
        name = in.readString();
        type = in.readString();
    }
}
