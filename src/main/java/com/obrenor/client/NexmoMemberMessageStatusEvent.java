/*
 * Carries a message-status notification for one member on top of the base event fields, typed as
 * MEMBER_MESSAGE_STATUS. It holds a status code, the message, member, conversation and user ids,
 * and two payload maps. It is built either from explicit values or from a core
 * MemberMessageStatusEvent. It compares and hashes its own fields after the base class's, and it
 * round-trips through a Parcel with the base fields first. All fields are final, so an instance
 * does not change after construction.
 */
package com.obrenor.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.events.MemberMessageStatusEvent;

import java.util.HashMap;
import java.util.Objects;

/**
 * receiving a delivered, read, seen message status
 *
 */
public class NexmoMemberMessageStatusEvent extends NexmoEvent {

    /**
     * Boxed; writeToParcel unboxes it, and the Parcel constructor boxes the int it reads back.
     */
    private final Integer status;
    private final String messageId;
    private final String memberId;
    private final String conversationId;
    private final String userId;
    private final HashMap content;
    private final HashMap custom;

    NexmoMemberMessageStatusEvent(int cid, String id, String from, NexmoEventEmbeddedInfo embeddedInfo, NexmoConversation conversation, Integer status, String messageId,
                          String memberId, String conversationId, HashMap<String,Object> content, String userId, HashMap<String,Object> custom) {
        // The event type is fixed here, so every instance reports MEMBER_MESSAGE_STATUS whatever
        // values are passed in.
        super(EventType.MEMBER_MESSAGE_STATUS, cid, id, from, embeddedInfo, conversation);
        this.status = status;
        this.messageId = messageId;
        this.memberId = memberId;
        this.conversationId = conversationId;
        this.content = content;
        this.userId = userId;
        this.custom = custom;
    }

    NexmoMemberMessageStatusEvent(MemberMessageStatusEvent internalEvent, String from, NexmoEventEmbeddedInfo embeddedInfo, NexmoConversation conversation) {
        // Copies the cid, id, status code, message id and member id from the core event, and takes
        // its payload as content and its extras as custom. The sender, embedded info and
        // conversation come from the caller.
        this(internalEvent.getCid(),
                internalEvent.getId(),
                from,
                embeddedInfo,
                conversation,
                internalEvent.getStatusCode(),
                internalEvent.getMessageId(),
                internalEvent.getMemberId(),
                internalEvent.getDirection(),
                internalEvent.getPayload(),
                internalEvent.getChannel(),
                internalEvent.getExtras());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base-class fields are checked first, so two events that differ only in inherited fields
        // are unequal before any local field is compared.
        if (!super.equals(o)) return false;

        NexmoMemberMessageStatusEvent that = (NexmoMemberMessageStatusEvent) o;

        // Status and message id are compared null-safely. The remaining five fields are compared
        // by calling equals on this object's values.
        if (!Objects.equals(status, that.status)) return false;
        if (!Objects.equals(messageId, that.messageId)) return false;
        if (!memberId.equals(that.memberId)) return false;
        if (!conversationId.equals(that.conversationId)) return false;
        if (!userId.equals(that.userId)) return false;
        if (!custom.equals(that.custom)) return false;
        return content.equals(that.content);

    }

    @Override
    public int hashCode() {
        // Folds the base hash and the seven local fields in a fixed order with the multiplier 31,
        // covering the same fields that equals checks.
        int result = super.hashCode();
        result = 31 * result + status.hashCode();
        result = 31 * result + messageId.hashCode();
        result = 31 * result + memberId.hashCode();
        result = 31 * result + conversationId.hashCode();
        result = 31 * result + userId.hashCode();
        result = 31 * result + content.hashCode();
        result = 31 * result + custom.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes its fields first, and the Parcel constructor calls super(in)
        // first, so both sides stay aligned. The local fields then follow in this order, with
        // content before custom.
        super.writeToParcel(dest, flags);
        dest.writeInt(status);
        dest.writeString(messageId);
        dest.writeString(memberId);
        dest.writeString(conversationId);
        dest.writeString(userId);
        dest.writeMap(content);
        dest.writeMap(custom);
    }

    private NexmoMemberMessageStatusEvent(Parcel in) {
        super(in);
        status = in.readInt();
        messageId = in.readString();
        memberId = in.readString();
        conversationId = in.readString();
        userId = in.readString();
        // readHashMap builds a fresh HashMap for each payload, read in the same order they were
        // written: content, then custom.
        content = in.readHashMap(HashMap.class.getClassLoader());
        custom = in.readHashMap(HashMap.class.getClassLoader());
    }

    public static final Parcelable.Creator<NexmoMemberMessageStatusEvent> CREATOR = new Parcelable.Creator<NexmoMemberMessageStatusEvent>() {
        @Override
        public NexmoMemberMessageStatusEvent createFromParcel(Parcel source) {
            return new NexmoMemberMessageStatusEvent(source);
        }

        @Override
        public NexmoMemberMessageStatusEvent[] newArray(int size) {
            return new NexmoMemberMessageStatusEvent[size];
        }
    };
}
