/*
 * Models a chat message event: a referenced event id, a message state and type, text content, an
 * optional image, and a map from message state to the members in that state, with the event type
 * fixed to MESSAGE. The public constructor stores the map as given, possibly null. The Parcel
 * constructor always builds a fresh HashMap and fills it, so an unparcelled event never holds a
 * null map. getEventState hides the null case from callers by handing back an empty map. Base
 * fields are parcelled first, then the fields in declaration order.
 */
package com.obrenor.clientcore.model.events;

import android.os.Parcel;

import com.obrenor.clientcore.model.enums.EventType;
import com.obrenor.clientcore.model.enums.MessageState;
import com.obrenor.clientcore.model.enums.MessageType;

import com.obrenor.clientcore.model.events.image.ImageRepresentation;
import com.obrenor.clientcore.model.member.MemberForMessageStateBundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import logging.DebugLogger;

public class MessageEvent extends Event {

    private static final String logTag = MessageEvent.class.getName();

    /**
     * A plain int, so it is compared with == and added straight into the hash.
     */
    private final int refEventId;
    private final MessageState state;
    private final MessageType messageType;
    private final String content;
    private final ImageRepresentation imageRepresentation;
    private final Map<MessageState, List<MemberForMessageStateBundle>> eventState;

    public final static Creator<MessageEvent> CREATOR = new Creator<MessageEvent>() {
        @Override
        public MessageEvent createFromParcel(Parcel in) {
            return new MessageEvent(in);
        }

        @Override
        public MessageEvent[] newArray(int size) {
            return new MessageEvent[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MessageEvent)) return false;
        MessageEvent other = (MessageEvent) o;
        // Objects.equals lets null fields match each other, and eventState compares by Map
        // equality, so entry order does not matter. hashCode covers the same six fields.
        return super.equals(o) &&
                this.refEventId == other.refEventId &&
                Objects.equals(this.state, other.state) &&
                Objects.equals(this.messageType, other.messageType) &&
                Objects.equals(this.content, other.content) &&
                Objects.equals(this.imageRepresentation, other.imageRepresentation) &&
                Objects.equals(this.eventState, other.eventState);
    }

    public String getContent() {
        return content;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 31 * hash + refEventId;
        hash = 31 * hash + (state != null ? state.hashCode() : 0);
        hash = 31 * hash + (messageType != null ? messageType.hashCode() : 0);
        hash = 31 * hash + (content != null ? content.hashCode() : 0);
        hash = 31 * hash + (imageRepresentation != null ? imageRepresentation.hashCode() : 0);
        hash = 31 * hash + (eventState != null ? eventState.hashCode() : 0);
        return hash;
    }

    public Map<MessageState, List<MemberForMessageStateBundle>> getEventState() {
        // When the field is null, a new empty map is returned on each call and never stored, so
        // writes to it are lost. A non-null field is returned itself, not a copy.
        if (eventState == null) {
            return new HashMap<>();
        } else {
            return eventState;
        }
    }

    public ImageRepresentation getImageRepresentation() {
        return imageRepresentation;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public int getRefEventId() {
        return refEventId;
    }

    public MessageState getState() {
        return state;
    }

    @Override
    public String toString() {
        return "MessageEvent{" +
                "refEventId='" + refEventId +
                "', state=" + state +
                ", messageType=" + messageType +
                ", content='" + content +
                "', imageRepresentation=" + imageRepresentation +
                ", eventState=" + eventState +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // refEventId is written as a raw int before the two Serializable enums, and the read side
        // takes them in the same order.
        dest.writeInt(refEventId);
        dest.writeSerializable(state);
        dest.writeSerializable(messageType);
        dest.writeString(content);
        dest.writeParcelable(imageRepresentation, flags);
        // writeMap writes the entry count and then each key and value with a type tag, which
        // readMap in the Parcel constructor uses to rebuild them.
        dest.writeMap(eventState);
    }

    public MessageEvent(Integer sequenceId,
                        String fromMemberId,
                        String conversationId,
                        String timestamp,
                        int refEventId,
                        MessageState state,
                        MessageType messageType,
                        String content,
                        ImageRepresentation imageRepresentation,
                        Map<MessageState,
                                List<MemberForMessageStateBundle>> eventState) {
        super(EventType.MESSAGE, sequenceId, fromMemberId, conversationId, timestamp);
        // The eventState map is not included in this log line.
        DebugLogger.debug(logTag, "MessageEvent ctr with refEventId = " + refEventId +
                " state = " + state + " messageType = " + messageType +
                " content = " + content +
                " imageRepresentation = " + imageRepresentation);
        this.refEventId = refEventId;
        this.state = state;
        this.messageType = messageType;
        this.content = content;
        this.imageRepresentation = imageRepresentation;
        // Stored by reference without a copy, so later changes to the caller's map show through
        // this event.
        this.eventState = eventState;
    }

    private MessageEvent(Parcel in) {
        super(in);
        this.refEventId = in.readInt();
        // Each cast assumes the writer put MessageState before MessageType; if the order differs,
        // the cast fails with a ClassCastException.
        this.state = (MessageState) in.readSerializable();
        this.messageType = (MessageType) in.readSerializable();
        this.content = in.readString();
        this.imageRepresentation = in.readParcelable(ImageRepresentation.class.getClassLoader());
        eventState = new HashMap<MessageState, List<MemberForMessageStateBundle>>();
        // Map entries are read back with the app class loader. Keys and values must be types that
        // Parcel.writeMap can write, or writing fails.
        in.readMap(eventState, MemberForMessageStateBundle.class.getClassLoader());
        DebugLogger.debug(logTag, "parcel ctr: " + this.toString());
    }
}
