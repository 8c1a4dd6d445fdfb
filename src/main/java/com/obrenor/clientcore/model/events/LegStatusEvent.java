/*
 * Event subtype for a leg status update, carrying the legs in the order given. The Parcel
 * constructor reads the base fields and then the leg array, in the same order that writeToParcel
 * writes them. Equality and hash use only the legs.
 */
package com.obrenor.clientcore.model.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.enums.EventType;

import com.obrenor.clientcore.model.member.Leg;

import java.util.Arrays;

public class LegStatusEvent extends Event {
    public static String getEventTypeName() {
        return "leg:status:update";
    }

    private final Leg[] legs;

    public Leg[] getLegs() {
        return legs;
    }

    public LegStatusEvent(Integer sequenceId, String fromMemberId, String conversationId, String timestamp, Leg[] legs) {
        super(EventType.LEG_STATUS_UPDATE, sequenceId, fromMemberId, conversationId, timestamp);
        this.legs = legs;
    }

    /**
     * Used only by CREATOR. It must read the same fields in the same order as writeToParcel.
     */
    private LegStatusEvent(Parcel in) {
        super(in);
        Object[] array = in.readArray(Leg[].class.getClassLoader());
        // readArray yields Object[], so copyOf with Leg[].class gives a typed array. A null
        // written array stays null.
        this.legs = array != null ? Arrays.copyOf(array, array.length, Leg[].class) : null;
    }

    public static final Parcelable.Creator<LegStatusEvent> CREATOR = new Parcelable.Creator<LegStatusEvent>() {
        @Override
        public LegStatusEvent createFromParcel(Parcel in) {
            return new LegStatusEvent(in);
        }

        @Override
        public LegStatusEvent[] newArray(int size) {
            return new LegStatusEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeArray(legs);
    }

    /**
     * Two events with equal leg arrays are equal even if their base fields differ.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof LegStatusEvent))
            return false;
        LegStatusEvent that = (LegStatusEvent) o;
        return Arrays.equals(legs, that.legs);
    }

    @Override
    public int hashCode() {
        return legs != null ? Arrays.hashCode(legs) : 0;
    }

    /**
     * Gives the final leg, which for deserialized events is the latest statusHistory entry. Null
     * when there are none.
     */
    public Leg getLastLeg() {
        if (legs != null && legs.length > 0) {
            return legs[legs.length - 1];
        }
        return null;
    }
}
