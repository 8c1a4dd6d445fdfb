/*
 * Records who started a member action: a system flag plus a user id and a member id, read from
 * JSON or from a Parcel. Member holds these in a map keyed by string. The public constructor logs
 * each new object, and equality and hashing use all three fields.
 */
package com.obrenor.clientcore.model.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

import logging.DebugLogger;

public class Initiator implements Serializable, Parcelable {
    private static final String logTag = Initiator.class.getName();

    /**
     * The JSON key isSystem is mapped to this field named system.
     */
    @SerializedName("isSystem")             private final boolean system;
    @SerializedName("user_id")              private final String userId;
    @SerializedName("member_id")            private final String memberId;

    public Initiator(boolean system, String userId, String memberId) {
        this.system = system;
        this.userId = userId;
        this.memberId = memberId;
        DebugLogger.debug(logTag, "" + toString());
    }

    public boolean isSystem() {
        return system;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getUserId() {
        return userId;
    }


    @Override public int describeContents() { return 0; }

    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Initiator that = (Initiator) o;
        if (system != that.system) {
            return false;
        }
        if (!Objects.equals(userId, that.userId)) {
            return false;
        }
        return Objects.equals(memberId, that.memberId);
    }

    @Override public int hashCode() {
        // Objects.hash boxes the flag into a Boolean and combines the three values in array order,
        // which matches the fields compared in equals.
        return Objects.hash(system, userId, memberId);
    }

    @Override
    public String toString() {
        return "Initiator{" +
                ", isSystem='" + system + "'" +
                ", userId='" + userId + "'" +
                ", memberId='" + memberId + "'" +
                "}";
    }

    @Override public void writeToParcel(Parcel out, int flags) {
        // The flag is written as one byte, 1 or 0, and is read back as true for any nonzero byte.
        out.writeByte((byte)(system ? 1 : 0));
        out.writeString(userId);
        out.writeString(memberId);
    }
    /**
     * This constructor is protected rather than private, so a subclass can reuse this reader; its
     * read order must match writeToParcel.
     */
    protected Initiator(Parcel in) {
        this.system = in.readByte() != 0;
        this.userId = in.readString();
        this.memberId = in.readString();
    }
    public static final Creator<Initiator> CREATOR = new Creator<Initiator>() {
        @Override public Initiator createFromParcel(Parcel in) { return new Initiator(in); }
        @Override public Initiator[] newArray(int size) { return new Initiator[size]; }
    };
}
