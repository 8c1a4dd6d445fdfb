/*
 * Describes a media channel between two endpoints: a raw type string, from and to Directions, a
 * knocking id and an array of Legs, filled by Gson or rebuilt from a Parcel. getType turns the
 * stored string into a ChannelType on each call instead of storing the enum. writeToParcel and the
 * Parcel constructor must keep the same field order, and the nested Direction and Leg objects are
 * parcelled with their own creators. Equality covers every field, with legs compared element by
 * element.
 */
package com.obrenor.clientcore.model.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.enums.ChannelType;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class Channel implements Serializable, Parcelable {

    /**
     * Kept as the raw JSON string; getType converts it through ChannelType.fromString each time it
     * is called.
     */
    @SerializedName("type")                 private final String type;
    @SerializedName("from")                 private final Direction from;
    @SerializedName("to")                   private final Direction to;
    @SerializedName("knocking_id")          private final String knockingId;
    @SerializedName("legs")                 private final Leg[] legs;

    public Direction getFrom() {
        return from;
    }

    public String getKnockingId() {
        return knockingId;
    }

    /**
     * Returns the stored array itself, not a copy, so changes a caller makes to it show in this
     * Channel.
     */
    public Leg[] getLegs() {
        return legs;
    }

    public Direction getTo() {
        return to;
    }

    @Override public int describeContents() { return 0; }

    public ChannelType getType() {
        return ChannelType.fromString(type);
    }

    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Channel channel = (Channel) o;
        if (!Objects.equals(type, channel.type)) {
            return false;
        }
        if (!Objects.equals(from, channel.from)) {
            return false;
        }
        if (!Objects.equals(to, channel.to)) {
            return false;
        }
        if (!Objects.equals(knockingId, channel.knockingId)) {
            return false;
        }
        // Arrays.equals compares the lengths and then each pair with Leg.equals, so two separate
        // arrays holding equal legs match, and two null arrays match.
        if (!Arrays.equals(legs, channel.legs)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        int result = (type != null ? type.hashCode() : 0);
        result = 31 * result + (from != null ? from.hashCode() : 0);
        result = 31 * result + (to != null ? to.hashCode() : 0);
        result = 31 * result + (knockingId != null ? knockingId.hashCode() : 0);
        // Arrays.hashCode hashes by content, which matches the content-based check in equals.
        result = 31 * result + (legs != null ? Arrays.hashCode(legs) : 0);
        return result;
    }

    @Override
    public String toString() {
        // The legs array is left out of this text.
        return "Channel{" +
                "type=" + type +
                ", from=" + from +
                ", to=" + to +
                ", knockingId=" + knockingId +
                "}";
    }

    @Override public void writeToParcel(Parcel out, int flags) {
        out.writeString(type);
        out.writeParcelable(from, flags);
        out.writeParcelable(to, flags);
        out.writeString(knockingId);
        // writeArray writes each Leg as a Parcelable value; a null array is written as null and is
        // read back as null below.
        out.writeArray(legs);
    }
    public Channel(String type, Direction from, Direction to, String knockingId, Leg[] legs) {
        this.type = type;
        this.from = from;
        this.to = to;
        this.knockingId = knockingId;
        this.legs = legs;
    }
    private Channel(Parcel in) {
        this.type = in.readString();
        this.from = in.readParcelable(Direction.class.getClassLoader());
        this.to = in.readParcelable(Direction.class.getClassLoader());
        this.knockingId = in.readString();
        // readArray returns a plain Object[], so copy it into a Leg[]
        Object[] legArray = in.readArray(Leg[].class.getClassLoader());
        // copyOf with Leg[].class keeps the length, so an empty parcelled array becomes an empty
        // Leg[]. An element that is not a Leg would raise ArrayStoreException.
        this.legs = legArray != null ? Arrays.copyOf(legArray, legArray.length, Leg[].class) : null;

    }
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override public Channel createFromParcel(Parcel in) { return new Channel(in); }
        @Override public Channel[] newArray(int size) { return new Channel[size]; }
    };
}
