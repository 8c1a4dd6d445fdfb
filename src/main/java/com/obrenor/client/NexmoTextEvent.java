/*
 * A conversation event of type TEXT that carries the message text and a map from message state to
 * the members in that state. The text travels through parcels and defines equality; the state map
 * lives only in memory and is updated through markSeen.
 */
package com.obrenor.client;


import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.member.MemberForMessageStateBundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import logging.DebugLogger;
import com.obrenor.clientcore.model.enums.MessageState;

/**
 * Object describing an event for an {@link NexmoEvent event type} of {@link NexmoEventType#TEXT}.
 *
 * @see NexmoSeenEvent
 * @see NexmoTypingEvent
 */
public class NexmoTextEvent
        extends NexmoEvent
{
    private final static String TAG = NexmoTextEvent.class.getName();

    private final String text;

    /**
     * Map of current delivery states of this message for each member of the conversation
     */
    private Map<MessageState, List<MemberForMessageStateBundle>> memberStates;

    NexmoTextEvent(
            int id,
            String timestamp,
            NexmoMember member,
            String text,
            NexmoConversation conversation,
            Map<MessageState, List<MemberForMessageStateBundle>> memberStates)
    {
        super(NexmoEventType.TEXT, id, timestamp, member, conversation);
        this.text = text;

        // A null map is replaced with an empty HashMap, so markSeen always has a map to update.
        if(memberStates == null)
        {
            this.memberStates = new HashMap<>();
        }
        else
        {
            this.memberStates = memberStates;
        }
    }

    private NexmoTextEvent(Parcel in)
    {
        super(in);
        text = in.readString();
        // Parcels carry no member states, so a restored event starts with an empty map and lacks
        // any states the sent event held.
        memberStates = new HashMap<>();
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
        // Only the superclass fields and the text are written, in the order the parcel constructor
        // reads them.
        dest.writeString(text);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NexmoTextEvent that = (NexmoTextEvent) o;

        // Member states play no part in equality or hashing; events with the same superclass
        // fields and text are equal, and Objects.equals lets both texts be null.
        return Objects.equals(text, that.text);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        return 31 * result + (text != null ? text.hashCode() : 0);
    }

    /**
     * @return the text displayed within the {@link NexmoTextEvent}
     */
    public String getText()
    {
        return text;
    }

    public static final Parcelable.Creator<NexmoTextEvent> CREATOR = new Parcelable.Creator<NexmoTextEvent>()
    {
        @Override
        public NexmoTextEvent createFromParcel(Parcel source)
        {
            return new NexmoTextEvent(source);
        }

        @Override
        public NexmoTextEvent[] newArray(int size)
        {
            return new NexmoTextEvent[size];
        }
    };

    public void markSeen(String memberId, String dateTime)
    {
        // Builds a member-and-time bundle and passes it, under the SEEN state, with this event's
        // map to the inherited updateEventState.
        MemberForMessageStateBundle statePair = new MemberForMessageStateBundle(memberId, dateTime);
        updateEventState(memberStates, MessageState.SEEN, statePair);
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder(TAG + "{");
        sb.append(super.toString());
        sb.append("', text='").append(text).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
