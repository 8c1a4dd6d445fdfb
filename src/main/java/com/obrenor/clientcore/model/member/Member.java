/*
 * Holds one conversation member as received from JSON or a Parcel: ids, name, state, a
 * MemberTimeStamp, event fields, media, channel and a map of initiators. The timestamp getters
 * read the invited, joined and left values from the nested MemberTimeStamp and return null when it
 * is missing. Nested Media, Channel and MemberTimeStamp objects are parcelled with their own
 * creators; the initiator map is written with writeMap and rebuilt with readHashMap. The
 * package-private constructor builds a member from a User and leaves the event fields null.
 * Equality and hashing cover all twelve fields.
 */
package com.obrenor.clientcore.model.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;

import com.obrenor.clientcore.model.user.User;

import logging.DebugLogger;

public class Member implements Serializable, Parcelable {
    private static final String logTag = Member.class.getName();

    @SerializedName("member_id")
    private final String memberId;

    @SerializedName("user_id")            private final String userId;
    @SerializedName("name")               private final String name;
    @SerializedName("state")              private final String state;
    @SerializedName("timestamp")          private final MemberTimeStamp timestamp;
    /**
     * Filled from the JSON key from.
     */
    @SerializedName("from")               private final String actionBy;
    /**
     * Filled from the JSON key id, while memberId comes from member_id.
     */
    @SerializedName("id")                 private final String eventId;
    /**
     * Has no SerializedName, so Gson maps it by its field name; the User-based constructor sets it
     * to null.
     */
    private final String eventTimestamp;
    /**
     * Filled from the JSON key cid.
     */
    @SerializedName("cid")                private final String conversationId;
    @SerializedName("media")              private final Media media;
    @SerializedName("channel")            private final Channel channel;
    /**
     * Maps string keys to Initiator objects. getInitiator returns this map itself, so changes a
     * caller makes affect this Member.
     */
    @SerializedName("initiator")              private final HashMap<String,Initiator> initiator;

    public Channel getChannel() {
        return channel;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getMemberId() {
        return memberId;
    }

    public HashMap<String,Initiator> getInitiator() {
        return initiator;
    }

    @Override public int describeContents() { return 0; }


    /**
     * The three timestamp getters return null when the timestamp is absent.
     */
    public String getTimestampStart() {
        return timestamp != null ? timestamp.getInvitedTimestamp() : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass is compared, so a subclass instance never equals a plain Member.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Member member = (Member) o;
        if (!Objects.equals(memberId, member.memberId)) {
            return false;
        }
        if (!Objects.equals(userId, member.userId)) {
            return false;
        }
        if (!Objects.equals(name, member.name)) {
            return false;
        }
        if (!Objects.equals(state, member.state)) {
            return false;
        }
        if (!Objects.equals(timestamp, member.timestamp)) {
            return false;
        }
        if (!Objects.equals(actionBy, member.actionBy)) {
            return false;
        }
        if (!Objects.equals(eventId, member.eventId)) {
            return false;
        }
        if (!Objects.equals(eventTimestamp, member.eventTimestamp)) {
            return false;
        }
        if (!Objects.equals(conversationId, member.conversationId)) {
            return false;
        }
        if (!Objects.equals(media, member.media)) {
            return false;
        }
        if (!Objects.equals(channel, member.channel)) {
            return false;
        }
        // HashMap equality compares entries, so two separate maps with equal keys and values that
        // match under Initiator.equals are equal.
        return Objects.equals(initiator, member.initiator);
    }

    /**
     * Returns the joined timestamp from the nested MemberTimeStamp.
     */
    public String getTimestampEnd() {
        return timestamp != null ? timestamp.getJoinedTimestamp() : null;
    }

    @Override
    public int hashCode() {
        int result = memberId != null ? memberId.hashCode() : 0;
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        result = 31 * result + (actionBy != null ? actionBy.hashCode() : 0);
        result = 31 * result + (eventId != null ? eventId.hashCode() : 0);
        result = 31 * result + (eventTimestamp != null ? eventTimestamp.hashCode() : 0);
        result = 31 * result + (conversationId != null ? conversationId.hashCode() : 0);
        result = 31 * result + (media != null ? media.hashCode() : 0);
        result = 31 * result + (channel != null ? channel.hashCode() : 0);
        // HashMap.hashCode sums its entry hashes, so it depends on content, as equals does.
        result = 31 * result + (initiator != null ? initiator.hashCode() : 0);
        return result;
    }

    public String getTimestampUpdated() {
        // Returns the left timestamp from the nested MemberTimeStamp.
        return timestamp != null ? timestamp.getLeftTimestamp() : null;
    }

    public Media getMedia() {
        return media;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }


    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "Member{" +
                "id='" + memberId + "'" +
                ", userId='" + userId + "'" +
                ", name='" + name + "'" +
                ", state='" + state + "'" +
                ", timestamp='" + timestamp + "'" +
                ", actionBy='" + actionBy + "'" +
                ", eventId='" + eventId + "'" +
                ", eventTimestamp='" + eventTimestamp + "'" +
                ", conversationId='" + conversationId + "'" +
                ", media='" + media + "'" +
                ", channel='" + channel + "'" +
                ", initiator='" + initiator + "'" +
                "}";
    }

    /**
     * Writes twelve values in a fixed order that the Parcel constructor reads back one for one. A
     * new field must be added at the same position in both methods.
     */
    @Override public void writeToParcel(Parcel out, int flags) {
        out.writeString(memberId);
        out.writeString(userId);
        out.writeString(name);
        out.writeString(state);
        out.writeParcelable(timestamp, flags);
        out.writeString(actionBy);
        out.writeString(eventId);
        out.writeString(eventTimestamp);
        out.writeString(conversationId);
        out.writeParcelable(media, flags);
        out.writeParcelable(channel, flags);
        // writeMap writes each key and its Initiator value, and each Initiator is written as a
        // Parcelable value.
        out.writeMap(initiator);
    }

    /** Built from a member record: the user gives the user id and name; no event id or sender. */
    Member(String memberId, User user, String state, MemberTimeStamp timestamp, String conversationId, Media media,
           Channel channel, HashMap<String, Initiator> initiator) {
        this.memberId = memberId;
        // A null user leaves both userId and name null instead of failing.
        this.userId = user != null ? user.getId() : null;
        this.name = user != null ? user.getName() : null;
        this.state = state;
        this.timestamp = timestamp;
        // These three event fields come only from the JSON path; this constructor has no such
        // data, so they stay null.
        this.actionBy = null;
        this.eventId = null;
        this.eventTimestamp = null;
        this.conversationId = conversationId;
        this.media = media;
        this.channel = channel;
        this.initiator = initiator;
    }

    private Member(Parcel in) {
        this.memberId = in.readString();
        this.userId = in.readString();
        this.name = in.readString();
        this.state = in.readString();
        this.timestamp = in.readParcelable(MemberTimeStamp.class.getClassLoader());
        this.actionBy = in.readString();
        this.eventId = in.readString();
        this.eventTimestamp = in.readString();
        this.conversationId = in.readString();
        this.media = in.readParcelable(Media.class.getClassLoader());
        this.channel = in.readParcelable(Channel.class.getClassLoader());
        // readHashMap returns an untyped HashMap whose values are rebuilt as Initiator through the
        // given class loader; a map written as null is read back as null.
        this.initiator = in.readHashMap(Initiator.class.getClassLoader());
        // Logs the fully rebuilt member after every field has been read.
        DebugLogger.debug(logTag, "parcel ctr: " + toString());
    }
    public static final Creator<Member> CREATOR = new Creator<Member>() {
        @Override public Member createFromParcel(Parcel in) { return new Member(in); }
        @Override public Member[] newArray(int size) { return new Member[size]; }
    };
}
