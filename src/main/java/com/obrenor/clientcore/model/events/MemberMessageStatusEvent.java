/*
 * Holds a status report for a member's message on top of the common event fields: a status code,
 * message and member ids, a direction, a channel and two free-form maps. The public constructor
 * fixes the event type to MEMBER_MESSAGE_STATUS and hands the shared fields to Event.
 * writeToParcel writes the base part first and then the seven fields declared here, and the parcel
 * constructor reads them back in the same order.
 */
package com.obrenor.clientcore.model.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.enums.EventType;

import java.util.HashMap;
import java.util.Objects;

public class MemberMessageStatusEvent extends Event{

    private final Integer statusCode;
    private final String messageId;
    private final HashMap payload;
    private final HashMap extras;
    private final String memberId;
    private final String channel;
    private final String direction;
    public static final Parcelable.Creator<MemberMessageStatusEvent> CREATOR = new Parcelable.Creator<MemberMessageStatusEvent>() {
        @Override
        public MemberMessageStatusEvent createFromParcel(Parcel in) {
            return new MemberMessageStatusEvent(in);
        }

        @Override
        public MemberMessageStatusEvent[] newArray(int size) {
            return new MemberMessageStatusEvent[size];
        }
    };

    /**
     * Static string key for this kind of event, kept apart from the EventType value passed to the
     * base constructor.
     */
    public static String getEventType() {
        return "member:message:status";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares only the seven fields declared in this class, each null-safe through
     * Objects.equals. Because it uses instanceof, a subclass instance can also compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MemberMessageStatusEvent)) return false;
        MemberMessageStatusEvent that = (MemberMessageStatusEvent) o;
        if (!Objects.equals(this.statusCode, that.statusCode)) return false;
        if (!Objects.equals(this.messageId, that.messageId)) return false;
        if (!Objects.equals(this.memberId, that.memberId)) return false;
        if (!Objects.equals(this.direction, that.direction)) return false;
        if (!Objects.equals(this.channel, that.channel)) return false;
        if (!Objects.equals(this.extras, that.extras)) return false;
        return Objects.equals(this.payload, that.payload);
    }

    @Override
    public int hashCode() {
        // Starts from a fixed seed and folds in each field as 31 * result + its hash, with null
        // counting as 0. With every field null, the result is the seed multiplied by 31 seven
        // times, wrapping on int overflow.
        int result = -907921499;
        result = 31 * result + (statusCode != null ? statusCode.hashCode() : 0);
        result = 31 * result + (channel != null ? channel.hashCode() : 0);
        result = 31 * result + (messageId != null ? messageId.hashCode() : 0);
        result = 31 * result + (memberId != null ? memberId.hashCode() : 0);
        result = 31 * result + (direction != null ? direction.hashCode() : 0);
        result = 31 * result + (payload != null ? payload.hashCode() : 0);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        return result;
    }

    public String getMessageId() {
        return messageId;
    }

    public HashMap getPayload() {
        return payload;
    }

    public HashMap getExtras() {
        return extras;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getChannel() {
        return channel;
    }

    public Integer getStatusCode() {
        return statusCode;
    }


    public String getDirection() {
        return direction;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The base event's fields go first, to match super(parcel) in the parcel constructor.
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.statusCode);
        parcel.writeString(this.messageId);
        parcel.writeString(this.memberId);
        parcel.writeString(this.direction);
        parcel.writeString(this.channel);
        parcel.writeMap(this.payload);
        parcel.writeMap(this.extras);
    }

    public MemberMessageStatusEvent(Integer id, String from, String conversationId, String timestamp, EventEmbeddedInfo info, Integer statusCode, String messageId, String memberId, String direction, HashMap<String, Object> payload, String channel, HashMap<String, Object> extras) {
        super(EventType.MEMBER_MESSAGE_STATUS, id, from, conversationId, timestamp, info);
        this.statusCode = statusCode;
        this.messageId = messageId;
        this.memberId = memberId;
        this.direction = direction;
        this.payload=payload;
        this.channel=channel;
        this.extras=extras;
    }

    private MemberMessageStatusEvent(Parcel parcel) {
        // Must run before the fields declared here are read, because the base part sits at the
        // front of the parcel.
        super(parcel);
        this.statusCode = parcel.readInt();
        this.messageId = parcel.readString();
        this.memberId = parcel.readString();
        this.direction = parcel.readString();
        // Channel is read before the maps to match the write order, even though the public
        // constructor assigns the fields in a different order.
        this.channel=parcel.readString();
        // readHashMap returns a new HashMap, and the class loader is used to resolve any
        // Parcelable values stored in it.
        this.payload=parcel.readHashMap(HashMap.class.getClassLoader());
        this.extras=parcel.readHashMap(HashMap.class.getClassLoader());
    }
}
