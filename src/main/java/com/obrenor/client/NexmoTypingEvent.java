/*
 * A conversation event of type TYPING that adds one NexmoTypingState; the state is parcelled as a
 * Serializable after the superclass fields and takes part in equality, hashing and toString.
 */
package com.obrenor.client;


import android.os.Parcel;
import android.os.Parcelable;

import logging.DebugLogger;

/**
 * Object describing an event for an {@link NexmoEvent event type} of {@link NexmoEventType#TYPING}.
 *
 * @see NexmoSeenEvent
 * @see NexmoTextEvent
 */
public class NexmoTypingEvent
        extends NexmoEvent
{
    private final static String TAG = NexmoTypingEvent.class.getName();

    private final NexmoTypingState state;

    NexmoTypingEvent(
            int id,
            String timestamp,
            NexmoMember from,
            NexmoTypingState state,
            NexmoConversation conversation)
    {
        // The event type is fixed to TYPING; callers supply only id, time, sender, state and
        // conversation.
        super(NexmoEventType.TYPING, id, timestamp, from, conversation);
        this.state = state;
    }

    private NexmoTypingEvent(Parcel in)
    {
        super(in);
        // Read after the superclass fields, mirroring writeToParcel, and cast back from its
        // Serializable form.
        state = (NexmoTypingState) in.readSerializable();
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
        // Written as a Serializable, so the parcel holds the serialized state rather than an
        // ordinal or a name.
        dest.writeSerializable(state);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NexmoTypingEvent that = (NexmoTypingEvent) o;

        // NexmoTypingState is compared by identity, which also tolerates a null state.
        return state == that.state;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Same 31-based mixing as the other events: the superclass hash times 31 plus the state's
        // hash.
        return 31 * result + state.hashCode();
    }

    public static final Parcelable.Creator<NexmoTypingEvent> CREATOR = new Parcelable.Creator<NexmoTypingEvent>()
    {
        @Override
        public NexmoTypingEvent createFromParcel(Parcel source)
        {
            return new NexmoTypingEvent(source);
        }

        @Override
        public NexmoTypingEvent[] newArray(int size)
        {
            return new NexmoTypingEvent[size];
        }
    };

    @Override
    public String toString()
    {
        // Output has the form TAG{'superString', state='STATE'}, with the superclass text quoted.
        final StringBuilder sb = new StringBuilder(TAG + "{'");
        sb.append(super.toString());
        sb.append("', state='").append(state).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
