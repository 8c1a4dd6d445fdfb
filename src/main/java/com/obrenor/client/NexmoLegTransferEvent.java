package com.obrenor.client;

import android.os.Parcel;

public class NexmoLegTransferEvent extends NexmoEvent {
    private static final String logTag2 = NexmoLegTransferEvent.class.getSimpleName();
    /**
     * equals and hashCode are inherited, so two transfer events that differ only in these fields
     * compare equal.
     */
    private String legId;
    private String conversationId;
    private String previousConversationId;
    private String memberId;
    private String previousMemberId;
    private String timestamp2;


    public String getConversationId() {
        return conversationId;
    }

    @Override
    public String toString() {
        return logTag2 + "{" +
                super.toString() +
                "', conversationId='" + conversationId + "'" +
                ", memberId='" + memberId + "'" +
                ", previousConversationId='" + previousConversationId + "'" +
                ", previousMemberId='" + previousMemberId + "'" +
                ", legId='" + legId + "'" +
                ", timestamp='" + timestamp2 +
                "'}";
    }

    NexmoLegTransferEvent(
            int id,
            String timestamp,
            String fromMemberId,
            NexmoEventEmbeddedInfo embeddedInfo,
            NexmoConversation conversation,
            String conversationId,
            String memberId,
            String previousConversationId,
            String previousMemberId,
            String legId) {
        super(EventType.MEDIA, id, timestamp, fromMemberId, embeddedInfo, conversation);
        this.conversationId = conversationId;
        this.memberId = memberId;
        this.previousConversationId = previousConversationId;
        this.previousMemberId = previousMemberId;
        this.legId = legId;
        // The base class keeps its timestamp private, so a copy is kept here for toString and for
        // parceling.
        this.timestamp2 = timestamp;
    }

    /**
     * Flatten this object in to a Parcel
     *
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Extra fields follow the base fields. Their order must match the reads in the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.conversationId);
        dest.writeString(this.memberId);
        dest.writeString(this.previousConversationId);
        dest.writeString(this.previousMemberId);
        dest.writeString(this.legId);
        dest.writeString(this.timestamp2);
    }

    /**
     * Creates a {@link NexmoLegTransferEvent} instance from a {@link Parcel}
     *
     * @param in    The {@link Parcel}
     */
    private NexmoLegTransferEvent(Parcel in)
    {
        // super(in) must consume the base fields first, before the strings below are read.
        super(in);

        this.conversationId = in.readString();
        this.memberId = in.readString();
        this.previousConversationId = in.readString();
        this.previousMemberId = in.readString();
        this.legId = in.readString();
        this.timestamp2 = in.readString();
    }

    /**
     * Creator required for class implementing the parcelable interface.
     */
    public static final Creator<NexmoLegTransferEvent> CREATOR = new Creator<NexmoLegTransferEvent>() {
        /**
         * To create the parcelable class from a Parcel
         * @param in Source Parcel containing the object.
         */
        @Override
        public NexmoLegTransferEvent createFromParcel(Parcel in) {
            return new NexmoLegTransferEvent(in);
        }

        /**
         * To create an array of the parcelable class.
         *
         * @param size Number of the elements of the array.
         */
        @Override
        public NexmoLegTransferEvent[] newArray(int size) {
            return new NexmoLegTransferEvent[size];
        }
    };
}
