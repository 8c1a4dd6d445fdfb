/*
 * Represents a delivery receipt: a NexmoEvent of type EVENT_DELIVERED that also names, by integer
 * id, the event it acknowledges. The package-private constructor fixes the type. Parceling writes
 * the base fields first and initialEventId last, and the Parcel constructor reads them back in
 * that order.
 */
package com.obrenor.client;

import android.os.Parcel;

import logging.DebugLogger;

/**
 * This class is used to represent message deliver events
 */

public class NexmoDeliveredEvent extends NexmoEvent {

    private final Integer initialEventId;
    private static final String TAG = NexmoDeliveredEvent.class.getName();
    public static final Creator<NexmoDeliveredEvent> CREATOR = new Creator<NexmoDeliveredEvent>() {
        @Override
        public NexmoDeliveredEvent createFromParcel(Parcel in) {
            return new NexmoDeliveredEvent(in);
        }

        @Override
        public NexmoDeliveredEvent[] newArray(int size) {
            return new NexmoDeliveredEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NexmoDeliveredEvent that = (NexmoDeliveredEvent) o;

        // Two receipts match only when the base fields match and they point at the same id,
        // compared by value through Integer.equals rather than by reference.
        return initialEventId.equals(that.initialEventId);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + initialEventId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return TAG + "{" + "'" + super.toString() + "', " +
                "initialEventId='" + initialEventId.toString() + "'}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeInt unboxes the Integer, so initialEventId has to be set before parceling; on the
        // way back readInt yields a plain int that is boxed into the field.
        dest.writeInt(this.initialEventId);
    }

    NexmoDeliveredEvent(int id, String timestamp, NexmoMember fromMember,
                        Integer initialEventId, NexmoConversation conversation) {
        super(NexmoEventType.EVENT_DELIVERED, id, timestamp, fromMember, conversation);
        this.initialEventId = initialEventId;
    }

    private NexmoDeliveredEvent(Parcel in) {
        super(in);
        initialEventId = in.readInt();

        DebugLogger.debug(TAG, "parcel ctr: " + this.toString());
    }
}
