/*
 * Pairs a member id with a timestamp string so that the two can travel together as a Parcelable or
 * Serializable object. Both constructors log through DebugLogger, and the parcel writes and reads
 * the two strings in the same order.
 */
package com.obrenor.clientcore.model.member;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import logging.DebugLogger;

public class MemberForMessageStateBundle implements Serializable, Parcelable {
    private static final String logTag = MemberForMessageStateBundle.class.getName();

    /**
     * Neither field has a getter. equals and hashCode are not overridden, so two bundles with the
     * same values are equal only if they are the same object.
     */
    private final String memberId;
    private final String timestamp;

    @Override public int describeContents() { return 0; }

    @Override
    public String toString() {
        return "MemberForMessageStateBundle{" +
                "memberId='" + memberId + "'" +
                ", timestamp='" + timestamp + "'" +
                "}";
    }

    @Override public void writeToParcel(Parcel out, int flags) {
        out.writeString(memberId);
        out.writeString(timestamp);
    }
    public MemberForMessageStateBundle(String memberId, String timestamp) {
        // Logs the incoming arguments before they are stored.
        DebugLogger.debug(logTag, "MemberForMessageStateBundle:MemberForMessageStateBundle() invoked " +
                "with memberId: " + memberId +
                " timestamp: " + timestamp);
        this.memberId = memberId;
        this.timestamp = timestamp;
    }
    /**
     * Reads memberId and then timestamp, the order that writeToParcel uses.
     */
    private MemberForMessageStateBundle(Parcel in) {
        this.memberId = in.readString();
        this.timestamp = in.readString();
        DebugLogger.debug(logTag, "parcel ctr: " + toString());
    }
    public static final Creator<MemberForMessageStateBundle> CREATOR = new Creator<MemberForMessageStateBundle>() {
        @Override public MemberForMessageStateBundle createFromParcel(Parcel in) { return new MemberForMessageStateBundle(in); }
        @Override public MemberForMessageStateBundle[] newArray(int size) { return new MemberForMessageStateBundle[size]; }
    };
}
