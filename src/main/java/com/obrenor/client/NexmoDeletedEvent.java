/*
 * Represents an event that marks another event as deleted. It holds that earlier event whole as
 * initialEvent, alongside the fields inherited from NexmoEvent. Instances are built here only from
 * a Parcel through CREATOR. writeToParcel appends initialEvent after the base fields, and the
 * private Parcel constructor reads it back in the same position after super(in).
 */
package com.obrenor.client;

import android.os.Parcel;

import logging.DebugLogger;

/**
 * This class is used to represent message deletion events
 */

public class NexmoDeletedEvent extends NexmoEvent {

    /**
     * equals, hashCode and toString dereference this without a null check, so it is expected to be
     * set whenever those run.
     */
    private final NexmoEvent initialEvent;
    private static final String TAG = NexmoDeletedEvent.class.getName();
    public static final Creator<NexmoDeletedEvent> CREATOR = new Creator<NexmoDeletedEvent>() {
        @Override
        public NexmoDeletedEvent createFromParcel(Parcel in) {
            return new NexmoDeletedEvent(in);
        }

        @Override
        public NexmoDeletedEvent[] newArray(int size) {
            return new NexmoDeletedEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || this.getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NexmoDeletedEvent that = (NexmoDeletedEvent) o;

        return initialEvent.equals(that.initialEvent);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + initialEvent.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return TAG + "{" + "'" + super.toString() + "', " +
                "initialEvent=" + initialEvent.toString() + "'}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.initialEvent, flags);
    }

    private NexmoDeletedEvent(Parcel in) {
        super(in);
        // readParcelable uses this class loader to find the CREATOR of whichever event class
        // writeToParcel recorded, so a subclass such as a delivered event is restored as that
        // subclass.
        initialEvent = in.readParcelable(NexmoEvent.class.getClassLoader());

        DebugLogger.debug(TAG, "parcel ctr: " + this.toString());
    }
}
