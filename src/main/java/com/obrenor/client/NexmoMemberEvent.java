/*
 * Reports a member state change as a MEMBER conversation event, holding the new MemberState, the
 * member's channel and, once attached, the member itself. The package constructor converts a core
 * MemberEvent, taking its sequence id, timestamp, state and channel, but not the member, which a
 * caller attaches with setMember. Parcelling appends the state ordinal, channel and member after
 * the NexmoEvent fields.
 */
package com.obrenor.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.events.MemberEvent;


import java.util.Objects;

import logging.DebugLogger;

/**
 * An event that indicates the changes of member state in the current conversation
 *
 */

public class NexmoMemberEvent extends NexmoEvent {
    private static final String TAG = NexmoMemberEvent.class.getName();

    /**
     * Not set by the MemberEvent constructor; it stays null until setMember is called, or is read
     * back from a Parcel.
     */
    private       NexmoMember member;
    private       MemberState state;
    private       NexmoChannel channel;

    /**
     * Gets the member of this event.
     *
     * @return the member
     */
    public NexmoMember getMember() {
        return member;
    }

    /**
     * Checks the state of the member.
     *
     * @return the member state
     */
    public MemberState getState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Exact class match and NexmoEvent equality come first; then state, channel and member are
        // compared with null-tolerant checks.
        if (!super.equals(o)) return false;

        NexmoMemberEvent that = (NexmoMemberEvent) o;

        if (state != that.state) return false;
        if (!Objects.equals(channel, that.channel)) return false;
        return Objects.equals(member, that.member);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // state, channel and member may be null here, as in equals, so hashing may run before
        // setMember.
        result = 31 * result + Objects.hashCode(state);
        result = 31 * result + Objects.hashCode(channel);
        result = 31 * result + Objects.hashCode(member);
        return result;
    }

    @Override
    public String toString() {
        return TAG + "{" +
                super.toString() +
                "', state='" + state + '\'' +
                ", channel='" + channel + '\'' +
                ", member='" + member + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // state must be non-null here because its ordinal is written.
        out.writeInt(state.ordinal());
        out.writeParcelable(channel, flags);
        // member is written last and may be null; writeParcelable and readParcelable carry a null
        // through.
        out.writeParcelable(member, flags);
    }

    /**
     * Leaves state, channel and member null; used only by the constructor below, which fills in
     * state and channel.
     */
    private NexmoMemberEvent(int sequenceNumber, String timestamps, NexmoMember sender, NexmoConversation nexmoConversation) {
        super(NexmoEventType.MEMBER, sequenceNumber, timestamps, sender, nexmoConversation);
    }

    private NexmoMemberEvent(int sequenceNumber, String timestamps, NexmoMember sender, MemberState state, NexmoChannel channel, NexmoConversation nexmoConversation) {
        this(sequenceNumber, timestamps, sender, nexmoConversation);
        this.state = state;
        this.channel = channel;
    }

    /**
     * member feeds equals and hashCode, so setting it after the event sits in a hash-based
     * collection changes its hash.
     */
    public void setMember(NexmoMember member) {
        this.member = member;
    }

    NexmoMemberEvent(MemberEvent member, NexmoMember sender, NexmoConversation nexmoConversation) {
        // The sequence id is narrowed to int with intValue before reaching NexmoEvent.
        this(member.getSequenceId().intValue(),
                member.getTimestamp(),
                sender,
                MemberState.fromMemberStatus(member.getMemberState()),
                new NexmoChannel(member.getChannel()),
                nexmoConversation);
    }

    private NexmoMemberEvent(Parcel in) {
        super(in);
        // Reads state, channel and member in the order writeToParcel wrote them after the
        // superclass fields.
        state = MemberState.values()[in.readInt()];
        channel = in.readParcelable(NexmoChannel.class.getClassLoader());
        member = in.readParcelable(NexmoMember.class.getClassLoader());
        DebugLogger.debug(TAG, "parcel ctr: " + this.toString());
    }

    public static final Parcelable.Creator<NexmoMemberEvent> CREATOR = new Parcelable.Creator<NexmoMemberEvent>() {
        @Override
        public NexmoMemberEvent createFromParcel(Parcel in) {
            return new NexmoMemberEvent(in);
        }

        @Override
        public NexmoMemberEvent[] newArray(int size) {
            return new NexmoMemberEvent[size];
        }
    };

}
