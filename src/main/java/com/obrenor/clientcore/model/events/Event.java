/*
 * Holds the fields every event carries, namely type, sequence number, sender member, conversation
 * id and timestamp, whether Gson reads them or a subclass builds them, and moves them through a
 * Parcel. Subclasses in this package call the Parcel constructor first and then read their own
 * fields, so every subclass shares the base write and read order. Equality and hashing cover the
 * type and the four id and time fields; the embedded info is left out of both and is not parceled.
 */
package com.obrenor.clientcore.model.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.enums.EventType;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import logging.DebugLogger;

/**
 * This class represents an event coming from REST.
 */
public class Event implements Serializable, Parcelable {

    private final EventType type;
    @SerializedName("id")
    private final Integer sequenceId;
    @SerializedName("from")
    private final String fromMemberId;
    @SerializedName("cid")
    private final String conversationId;
    @SerializedName("timestamp")
    private final String timestamp;
    @SerializedName("_embedded")
    private final EventEmbeddedInfo embeddedInfo;
    private static final String TAG = Event.class.getName();

    /**
     * Delegates to the full constructor with no embedded info.
     */
    public Event(EventType type, Integer sequenceId, String fromMemberId,String conversationId, String timestamp) {
        this(type, sequenceId, fromMemberId, conversationId, timestamp, null);
    }

    public Event(EventType type, Integer sequenceId, String fromMemberId, String conversationId, String timestamp, EventEmbeddedInfo embeddedInfo) {
        // Logs every constructor argument except the embedded info, including for subclass super
        // calls.
        DebugLogger.debug(TAG, "Event ctr with type = " + type + " sequenceId = "+ sequenceId + " fromMemberId: " + fromMemberId + " conversationId: " + conversationId + " timestamp: " + timestamp);
        this.type = type;
        this.sequenceId = sequenceId;
        this.fromMemberId = fromMemberId;
        this.conversationId = conversationId;
        this.timestamp = timestamp;
        this.embeddedInfo = embeddedInfo;
    }

    public EventEmbeddedInfo getEmbeddedInfo() {
        return embeddedInfo;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getFromMemberId() {
        return fromMemberId;
    }

    public Integer getSequenceId() {
        return sequenceId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public EventType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Event)) {
            return false;
        }

        Event that = (Event) o;
        // Compare the immutable fields
        if ((this.getType() != null ? !this.getType().equals(that.getType()) : that.getType() != null)) return false;
        if ((this.getSequenceId() != null ? !this.getSequenceId().equals(that.getSequenceId()) : that.getSequenceId() != null)) return false;
        if ((this.getFromMemberId() != null ? !this.getFromMemberId().equals(that.getFromMemberId()) : that.getFromMemberId() != null)) return false;
        if ((this.getConversationId() != null ? !this.getConversationId().equals(that.getConversationId()) : that.getConversationId() != null)) return false;
        return this.getTimestamp() != null ? this.getTimestamp().equals(that.getTimestamp()) : that.getTimestamp() == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields as equals, with multiplier 31 and 0 for null. A type with
        // hash t and every other field null gives t times 31 to the fourth power, 923521t.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (sequenceId != null ? sequenceId.hashCode() : 0);
        result = 31 * result + (fromMemberId != null ? fromMemberId.hashCode() : 0);
        result = 31 * result + (conversationId != null ? conversationId.hashCode() : 0);
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Event{" +
                "type='" + type + '\'' +
                "sequenceId='" + sequenceId + '\'' +
                ", fromMemberId='" + fromMemberId + '\'' +
                ", conversationId='" + conversationId + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is written as its ordinal and read back by indexing EventType.values(), so both
        // sides rely on the same constant order. type and sequenceId must not be null, because
        // ordinal() and the unboxing for writeInt throw on null.
        dest.writeInt(this.type.ordinal());
        dest.writeInt(this.sequenceId);
        dest.writeString(this.fromMemberId);
        dest.writeString(this.conversationId);
        // embeddedInfo is not written, so a parceled event comes back without it.
        dest.writeString(this.timestamp);
    }

    /**
     * Package-private so subclasses here can call super(in); it reads in exactly the order
     * writeToParcel wrote.
     */
    Event(Parcel in) {
        this.type = EventType.values()[in.readInt()];
        this.sequenceId = in.readInt();
        this.fromMemberId = in.readString();
        this.conversationId = in.readString();
        this.timestamp = in.readString();
        this.embeddedInfo = null;
        DebugLogger.debug(TAG, "parcel ctr: " + toString());
    }

    /**
     * Android looks up this static CREATOR field to rebuild a base Event from a Parcel.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel source) {
            // Builds a base Event. Each subclass writes its own fields after the base ones and has
            // its own CREATOR, which readParcelable picks by the written class name.
            return new Event(source);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
