/*
 * Models a typing indicator that carries a TypingState for one sender in a conversation, with the
 * event type fixed to TYPING, and parcels that state after the base fields. The static toEventText
 * maps a state to a fixed text label without needing an instance.
 */
package com.obrenor.clientcore.model.events;

import android.os.Parcel;

import com.obrenor.clientcore.model.enums.EventType;
import com.obrenor.clientcore.model.enums.TypingState;

import logging.DebugLogger;

public class TypingEvent extends Event {

    private static final String logTag = TypingEvent.class.getName();

    private final TypingState typingState;

    public static String toEventText(TypingState typingState) {
        String ret = "";
        // A null state throws a NullPointerException at the switch. ON and OFF map to their fixed
        // texts, and any other constant logs a warning and yields the empty string.
        switch (typingState) {
            case ON:
                ret = "text:typing:on";
                break;
            case OFF:
                ret = "text:typing:off";
                break;
            default:
                DebugLogger.warn(logTag, "TypingEvent state:" + typingState);
        }
        return ret;
    }

    public final static Creator<TypingEvent> CREATOR = new Creator<TypingEvent>() {
        @Override
        public TypingEvent createFromParcel(Parcel in) {
            return new TypingEvent(in);
        }

        @Override
        public TypingEvent[] newArray(int size) {
            return new TypingEvent[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    public TypingState getTypingState() {
        return typingState;
    }

    @Override
    public String toString() {
        return "TypingEvent{" +
                "state=" + typingState +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Only the state follows the base fields, and the Parcel constructor reads it back as the
        // single field after super(in).
        dest.writeSerializable(typingState);
    }

    public TypingEvent(Integer sequenceId,
                       final String fromMemberId,
                       String conversationId,
                       String timestamp,
                       TypingState typingState) {
        super(EventType.TYPING, sequenceId, fromMemberId, conversationId, timestamp);
        this.typingState = typingState;
        DebugLogger.debug(logTag, "TypingEvent:TypingEvent( state = " + typingState + ")");
    }

    private TypingEvent(Parcel in) {
        super(in);
        this.typingState = (TypingState) in.readSerializable();
        DebugLogger.debug(logTag, "parcel ctr: " + this.toString());
    }

}
