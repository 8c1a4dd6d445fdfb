/*
 * Holds three membership timestamps (invited, joined, left) as immutable strings. Gson fills them
 * from the JSON keys "invited", "joined" and "left"; they can also come from the public
 * constructor or be rebuilt from a Parcel through CREATOR. writeToParcel and the private parcel
 * constructor must use the same field order (joined, left, invited), or values land in the wrong
 * field. Both constructors log the new value through DebugLogger. equals and hashCode cover all
 * three fields and allow nulls.
 */
package com.obrenor.clientcore.model.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

import logging.DebugLogger;

public class MemberTimeStamp implements Serializable, Parcelable {
    /**
     * Android looks up this static field to rebuild instances from a Parcel; createFromParcel
     * delegates to the private parcel constructor.
     */
    public static final Creator<MemberTimeStamp> CREATOR = new Creator<MemberTimeStamp>() {
        public MemberTimeStamp createFromParcel(Parcel parcel) {
            return new MemberTimeStamp(parcel);
        }

        public MemberTimeStamp[] newArray(int size) {
            return new MemberTimeStamp[size];
        }
    };
    private static final String logTag = MemberTimeStamp.class.getName();
    @SerializedName("invited")
    private final String invitedTimestamp;
    @SerializedName("joined")
    private final String joinedTimestamp;
    @SerializedName("left")
    private final String leftTimestamp;

    /**
     * Argument order is joined, left, invited, which differs from the field declaration order; any
     * of the three may be null.
     */
    public MemberTimeStamp(String joinedTimestamp, String leftTimestamp, String invitedTimestamp) {
        this.joinedTimestamp = joinedTimestamp;
        this.leftTimestamp = leftTimestamp;
        this.invitedTimestamp = invitedTimestamp;
        DebugLogger.debug(logTag, this.toString());
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one side without the other
     * silently swaps timestamps.
     */
    private MemberTimeStamp(Parcel parcel) {
        this.joinedTimestamp = parcel.readString();
        this.leftTimestamp = parcel.readString();
        this.invitedTimestamp = parcel.readString();
        DebugLogger.debug(logTag, "parcel ctr: " + this.toString());
    }


    public String getInvitedTimestamp() {
        return this.invitedTimestamp;
    }

    public String getJoinedTimestamp() {
        return this.joinedTimestamp;
    }

    public String getLeftTimestamp() {
        return this.leftTimestamp;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Uses Objects.equals per field, so two null timestamps count as equal.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof MemberTimeStamp)) {
            return false;
        } else {
            MemberTimeStamp other = (MemberTimeStamp) o;
            if (!Objects.equals(this.invitedTimestamp, other.invitedTimestamp)) {
                return false;
            } else if (!Objects.equals(this.joinedTimestamp, other.joinedTimestamp)) {
                return false;
            } else {
                return Objects.equals(this.leftTimestamp, other.leftTimestamp);
            }
        }
    }

    /**
     * Folds the hashes in the order invited, left, joined with multiplier 31, with null counting
     * as 0, so an all-null instance hashes to 0. It uses the same fields as equals, so equal
     * instances hash alike.
     */
    public int hashCode() {
        int result = this.invitedTimestamp != null ? this.invitedTimestamp.hashCode() : 0;
        result *= 31;
        result += this.leftTimestamp != null ? this.leftTimestamp.hashCode() : 0;
        result *= 31;
        result += this.joinedTimestamp != null ? this.joinedTimestamp.hashCode() : 0;
        return result;
    }

    public String toString() {
        return "MemberTimeStamp{, joinedTimestamp='" + this.joinedTimestamp + '\'' + ", leftTimestamp='" + this.leftTimestamp + '\'' + ", invitedTimestamp='" + this.invitedTimestamp + '\'' + '}';
    }

    /**
     * Order must stay joined, left, invited to match the parcel constructor.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.joinedTimestamp);
        parcel.writeString(this.leftTimestamp);
        parcel.writeString(this.invitedTimestamp);
    }
}
