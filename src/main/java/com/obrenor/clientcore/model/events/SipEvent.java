/*
 * Holds a SIP event's state, call id, remote address, payload channel type and body on top of the
 * base fields, with the event type fixed to SIP, and carries them across Parcels. It has no
 * getters of its own. writeToParcel and the private Parcel constructor share one field order after
 * the base fields.
 */
package com.obrenor.clientcore.model.events;

import android.os.Parcel;

import com.obrenor.clientcore.model.enums.ChannelType;
import com.obrenor.clientcore.model.enums.EventType;
import com.obrenor.clientcore.model.enums.SipState;

import logging.DebugLogger;

/**
 * A SIP event holding a call id, remote address and body, a SipState-typed sipState and a
 * ChannelType-typed sipPayload.
 */
public class SipEvent extends Event {

    private static final String logTag = SipEvent.class.getName();

    private final SipState sipState;
    private final String callId;
    private final String remoteAddress;
    private final ChannelType sipPayload;
    private final String sipBody;

    public final static Creator<SipEvent> CREATOR = new Creator<SipEvent>() {
        @Override
        public SipEvent createFromParcel(Parcel in) {
            return new SipEvent(in);
        }

        @Override
        public SipEvent[] newArray(int size) {
            return new SipEvent[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order is state, call id, address, payload, body: the enums travel as Serializable
        // and the three strings as plain strings, matching the reads below.
        dest.writeSerializable(sipState);
        dest.writeString(callId);
        dest.writeString(remoteAddress);
        dest.writeSerializable(sipPayload);
        dest.writeString(sipBody);
    }

    public SipEvent(Integer sequenceId,
                    String fromMemberId,
                    String conversationId,
                    String timestamp,
                    SipState sipState,
                    String callId,
                    String remoteAddress,
                    ChannelType sipPayload,
                    String sipBody) {
        super(EventType.SIP, sequenceId, fromMemberId, conversationId, timestamp);
        // This constructor logs nothing; only the Parcel constructor writes a debug line.
        this.sipState = sipState;
        this.callId = callId;
        this.remoteAddress = remoteAddress;
        this.sipPayload = sipPayload;
        this.sipBody = sipBody;
    }

    private SipEvent(Parcel in) {
        super(in);
        this.sipState = (SipState) in.readSerializable();
        this.callId = in.readString();
        this.remoteAddress = in.readString();
        this.sipPayload = (ChannelType) in.readSerializable();
        this.sipBody = in.readString();
        // No toString override exists here, so this line prints the inherited toString.
        DebugLogger.debug(logTag, "parcel ctr: " + this.toString());
    }
}
