/*
 * A conversation event of type EVENT_SEEN that carries one extra integer, initialEventId, which it
 * writes to and reads from parcels and includes in equality, hashing and toString.
 */
package com.obrenor.client;


import android.os.Parcel;
import android.os.Parcelable;

import logging.DebugLogger;

public class NexmoSeenEvent
        extends NexmoEvent
{
    private final static String TAG = NexmoSeenEvent.class.getName();

    /**
     * Held as a boxed Integer but written and read as a plain int in parcels.
     */
    private final Integer initialEventId;

    NexmoSeenEvent(
            int id,
            String timestamp,
            NexmoMember from,
            Integer initialEventId,
            NexmoConversation conversation)
    {
        super(NexmoEventType.EVENT_SEEN, id, timestamp, from, conversation);
        this.initialEventId = initialEventId;
    }

    private NexmoSeenEvent(Parcel in)
    {
        // Superclass fields are read first and initialEventId last, matching the order
        // writeToParcel writes them; changing one order without the other breaks restoring.
        super(in);
        initialEventId = in.readInt();
        DebugLogger.debug(TAG, "parcel ctr: " + this.toString());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeInt(initialEventId);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NexmoSeenEvent that = (NexmoSeenEvent) o;

        // Two seen events are equal only if both the superclass fields and initialEventId match.
        return initialEventId.equals(that.initialEventId);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // The result is 31 times the superclass hash plus the id's hash; a superclass hash of 2
        // and an id of 5 give 31 * 2 + 5 = 67.
        return 31 * result + initialEventId.hashCode();
    }

    public static final Parcelable.Creator<NexmoSeenEvent> CREATOR = new Parcelable.Creator<NexmoSeenEvent>()
    {
        @Override
        public NexmoSeenEvent createFromParcel(Parcel source)
        {
            return new NexmoSeenEvent(source);
        }

        @Override
        public NexmoSeenEvent[] newArray(int size)
        {
            return new NexmoSeenEvent[size];
        }
    };

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder(TAG + "{");
        sb.append('\'').append(super.toString());
        sb.append("', initialEventId='").append(initialEventId.toString()).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
