/*
 * Base event model shared by every event kind: it stores the type, the sequence id, the raw
 * timestamp string, the sending member and the owning conversation, and subclasses add their own
 * fields on top. toEventType classifies an API event into a NexmoEventType. updateEventState files
 * delivery and seen receipts into a per-state map for subclasses. The parcel pair defines the
 * field layout that each subclass extends by writing after super.writeToParcel and reading after
 * super(in). Equality, hashing and parceling all cover the same five fields.
 */
package com.obrenor.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.events.CustomEvent;
import com.obrenor.clientcore.model.events.Event;
import com.obrenor.clientcore.model.events.LegStatusEvent;
import com.obrenor.clientcore.model.events.MediaActionEvent;
import com.obrenor.clientcore.model.events.MediaEvent;
import com.obrenor.clientcore.model.events.MemberEvent;
import com.obrenor.clientcore.model.events.MessageEvent;
import com.obrenor.clientcore.model.events.TypingEvent;
import com.obrenor.clientcore.model.member.MemberForMessageStateBundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import logging.DebugLogger;
import com.obrenor.clientcore.model.enums.MessageState;
import com.obrenor.clientcore.model.enums.MessageType;
import dates.DateStrings;

/**
 * This class is the core of all the rest of the event classes, it contains all the methods and
 * members which are common to all event classes.
 */

public class NexmoEvent implements Serializable, Parcelable {

    private final NexmoEventType eventType;
    private final int id;
    private final String timestamp;
    private final NexmoMember fromMember;
    private final NexmoConversation conversation;

    private static final String TAG = NexmoEvent.class.getName();
    public static final Creator<NexmoEvent> CREATOR = new Creator<NexmoEvent>() {
        @Override
        public NexmoEvent createFromParcel(Parcel in) {
            return new NexmoEvent(in);
        }

        @Override
        public NexmoEvent[] newArray(int size) {
            return new NexmoEvent[size];
        }
    };

    NexmoEvent(NexmoEventType eventType, int id, String timestamp, NexmoMember fromMember,
               NexmoConversation conversation) {
        this.eventType = eventType;
        this.id = id;
        this.timestamp = timestamp;
        this.fromMember = fromMember;
        this.conversation = conversation;
    }

    /**
     * Checks are ordered: message events in CREATED state are split by message type first, then
     * any message event is classified by its state alone, then the other API event classes are
     * tested. For example, a TEXT message in SEEN state skips the first branch and becomes
     * EVENT_SEEN, while an IMAGE or an ATTACHMENT message in CREATED state both map to ATTACHMENT.
     * A CREATED message event of another message type matches none of the message branches and
     * ends as UNKNOWN.
     */
    static NexmoEventType toEventType(Event apiEvent) {
        if (apiEvent instanceof MessageEvent
                && ((MessageEvent) apiEvent).getMessageType() == MessageType.TEXT
                && ((MessageEvent) apiEvent).getState() == MessageState.CREATED) {
            return NexmoEventType.TEXT;
        } else if (apiEvent instanceof MessageEvent
                && ((MessageEvent) apiEvent).getMessageType() == MessageType.IMAGE
                && ((MessageEvent) apiEvent).getState() == MessageState.CREATED) {
            return NexmoEventType.ATTACHMENT;
        } else if (apiEvent instanceof MessageEvent
                && ((MessageEvent) apiEvent).getMessageType() == MessageType.ATTACHMENT
                && ((MessageEvent) apiEvent).getState() == MessageState.CREATED) {
            return NexmoEventType.ATTACHMENT;
        } else if (apiEvent instanceof MessageEvent &&
                ((MessageEvent) apiEvent).getState() == MessageState.SEEN) {
            return NexmoEventType.EVENT_SEEN;
        } else if (apiEvent instanceof MessageEvent &&
                ((MessageEvent) apiEvent).getState() == MessageState.DELIVERED) {
            return NexmoEventType.EVENT_DELIVERED;
        } else if (apiEvent instanceof MessageEvent &&
                ((MessageEvent) apiEvent).getState() == MessageState.DELETED) {
            return NexmoEventType.EVENT_DELETED;
        } else if (apiEvent instanceof MemberEvent) {
            return NexmoEventType.MEMBER;
        } else if (apiEvent instanceof TypingEvent) {
            return NexmoEventType.TYPING;
        } else if (apiEvent instanceof MediaEvent) {
            return NexmoEventType.MEDIA;
        } else if (apiEvent instanceof MediaActionEvent) {
            return NexmoEventType.MEDIA_ACTION;
        } else if (apiEvent instanceof LegStatusEvent) {
            return NexmoEventType.LEG_STATUS;
        } else if (apiEvent instanceof CustomEvent) {
            return NexmoEventType.CUSTOM;
        } else {
            // Reached for any unmatched class; a null apiEvent also lands here, where
            // apiEvent.toString() throws NullPointerException.
            DebugLogger.error(TAG, TAG + " " + apiEvent.toString() +
                    " " + apiEvent.getClass().toString());

            return NexmoEventType.UNKNOWN;
        }
    }

    /**
     * @return the conversation which this event took place in
     */
    public NexmoConversation getConversation() {
        return conversation;
    }

    /**
     * @return A date instance representing the creation time of the event
     */
    public Date getDate() {
        // The timestamp is kept as the raw string and handed to DateStrings.parse on each call
        // rather than cached.
        return DateStrings.parse(this.timestamp);
    }

    /**
     * @return One of {@link NexmoEventType}s in order to indicate the event type
     */
    public NexmoEventType getEventType() {
        return eventType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the member who generated this event
     */
    public NexmoMember getFromMember() {
        return fromMember;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means a base event never equals a subclass instance with the
        // same fields, which keeps equality symmetric across the subclasses that override this.
        if (o == null || this.getClass() != o.getClass()) return false;

        NexmoEvent that = (NexmoEvent) o;

        if (this.eventType != that.eventType) return false;
        if (this.id != that.id) return false;
        // timestamp is compared without the null guard that fromMember and conversation get, so it
        // is expected to be set.
        if (!this.timestamp.equals(that.timestamp)) return false;
        if (!Objects.equals(this.fromMember, that.fromMember)) return false;
        return Objects.equals(this.conversation, that.conversation);
    }

    /**
     * Adds bundle to the list kept for the given state in the map, creating that list on first
     * use. Only DELIVERED and SEEN are accepted; any other state is just logged. The list is not
     * deduplicated, so passing the same bundle twice leaves two entries. The map is changed in
     * place and nothing is returned.
     */
    protected void updateEventState(Map<MessageState,
            List<MemberForMessageStateBundle>> initialBundleMap, MessageState event, MemberForMessageStateBundle bundle) {
        Map<MessageState, List<MemberForMessageStateBundle>> map = initialBundleMap;
        if (map == null) {
            map = new HashMap<>();
        }

        if (event == MessageState.DELIVERED || event == MessageState.SEEN) {
            if (!map.containsKey(event))
                map.put(event, new ArrayList<>());

            map.get(event).add(bundle);
        } else {
            DebugLogger.debug(TAG, TAG + ":updateEventState:onError() with error: message " +
                    "state must be SEEN or DELIVERED");
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal events get equal hash codes;
        // member and conversation contribute 0 when absent.
        int result = eventType.hashCode();
        result = 31 * result + id;
        result = 31 * result + timestamp.hashCode();
        result = 31 * result + (fromMember != null ? fromMember.hashCode() : 0);
        result = 31 * result + (conversation != null ? conversation.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return TAG + "{" + "eventType='" + eventType.name() + "', " +
                "id='" + id + "', " +
                "timestamp='" + timestamp + "', " +
                "fromMember='" + fromMember.toString() + "', " +
                "conversation='" + conversation.toString() + "'}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the parcel constructor exactly. Subclasses write their
        // own fields after calling this and read them after super(in). eventType is stored by
        // ordinal, so both sides must share the NexmoEventType constant order.
        dest.writeInt(this.eventType.ordinal());
        dest.writeInt(this.id);
        dest.writeString(this.timestamp);
        dest.writeParcelable(this.fromMember, 0);
        dest.writeParcelable(this.conversation, 0);
    }

    NexmoEvent(Parcel in) {
        // The ordinal read here indexes values(), so an integer outside the constant range throws
        // ArrayIndexOutOfBoundsException.
        eventType = NexmoEventType.values()[in.readInt()];
        id = in.readInt();
        timestamp = in.readString();
        // Member and conversation come back in the same order writeToParcel wrote them, each
        // resolved through its own class's loader.
        fromMember = in.readParcelable(NexmoMember.class.getClassLoader());
        conversation = in.readParcelable(NexmoConversation.class.getClassLoader());
    }
}
