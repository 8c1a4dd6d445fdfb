/*
 * Holds a shared location as four strings: longitude, latitude, a name and an address. The strings
 * are kept as given, with no parsing of the coordinates. The only constructor is private and
 * reached through CREATOR; it reads the fields back in the same order writeToParcel stores them.
 */
package com.obrenor.clientcore.model.events.message;

import android.os.Parcel;
import android.os.Parcelable;

import logging.DebugLogger;

import java.io.Serializable;
import java.util.Objects;

public class MessageLocation implements Serializable, Parcelable {

    /**
     * Coordinates are strings, so equality compares their text: "1.0" and "1.00" count as
     * different locations.
     */
    private final String longitude;
    private final String latitude;
    private final String name;
    private final String address;

    public static final Creator<MessageLocation> CREATOR = new Creator<MessageLocation>() {
        @Override
        public MessageLocation createFromParcel(Parcel in) {
            return new MessageLocation(in);
        }

        @Override
        public MessageLocation[] newArray(int size) {
            return new MessageLocation[size];
        }
    };

    private static final String TAG = MessageLocation.class.getName();

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals treats nulls as equal, so two locations with all four fields null are
        // equal.
        if (o == this) return true;
        if (!(o instanceof MessageLocation)) return false;
        MessageLocation that = (MessageLocation) o;
        if (!Objects.equals(longitude, that.longitude)) return false;
        if (!Objects.equals(latitude, that.latitude)) return false;
        if (!Objects.equals(name, that.name)) return false;
        return Objects.equals(address, that.address);
    }

    @Override
    public int hashCode() {
        // Example: with only longitude set to "a" (hash 97) and the other fields null, the result
        // is 97, then 97 * 31, then 97 * 31 * 31, and finally 97 * 29791 = 2889727.
        int result = 0;
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MessageLocation{"
                +"\n longitude:"+longitude
                +"\nlatitude:"+latitude
                +"\nname:"+name
                +"\naddress:"+address
                +"\n}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order must match the parcel constructor: longitude, latitude, name, address.
        parcel.writeString(this.longitude);
        parcel.writeString(this.latitude);
        parcel.writeString(this.name);
        parcel.writeString(this.address);
    }

    private MessageLocation(Parcel parcel){
        this.longitude = parcel.readString();
        this.latitude = parcel.readString();
        this.name = parcel.readString();
        this.address = parcel.readString();
        // Logs the rebuilt location, including its name and address.
        DebugLogger.log(TAG, "parcel ctr: " + this.toString());
    }
}
