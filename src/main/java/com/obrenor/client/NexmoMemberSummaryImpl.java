/*
 * Holds a lightweight, immutable view of one conversation member: user, member id, conversation id
 * and state, without the channel or media that NexmoMemberImpl carries. It is built from explicit
 * values, a MemberEvent or a Parcel, and exposes only the member id and state through
 * NexmoMemberSummary. It parcels its four fields in a fixed order that the Parcel constructor
 * reads back.
 */
package com.obrenor.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.events.MemberEvent;

import java.util.Objects;

class NexmoMemberSummaryImpl implements NexmoMemberSummary {

    private final NexmoUser user;
    private final String memberId;
    private final String conversationId;
    private final MemberState state;

    NexmoMemberSummaryImpl(NexmoUser user, String memberId, String conversationId,
                           MemberState state) {
        this.user = user;
        this.memberId = memberId;
        this.conversationId = conversationId;
        this.state = state;
    }

    NexmoMemberSummaryImpl(MemberEvent event) {
        // The state is mapped from the event's member status at construction, and since the field
        // is final the summary keeps that state afterwards.
        this(new NexmoUser(event.getUser()),
                event.getMemberId(),
                event.getConversationId(),
                MemberState.fromMemberStatus(event.getMemberState()));
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NexmoMemberSummaryImpl that = (NexmoMemberSummaryImpl) o;
        // All four fields take part, including the user, even though the getters expose only id
        // and state. State is an enum and is compared by identity.
        return Objects.equals(user, that.user) &&
                Objects.equals(memberId, that.memberId) &&
                Objects.equals(conversationId, that.conversationId) &&
                state == that.state;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals, so equal summaries hash equally.
        return Objects.hash(user, memberId, conversationId, state);
    }

    @Override
    public String toString() {
        return "NexmoMemberSummary{" +
                "user=" + user +
                ", memberId='" + memberId + '\'' +
                ", conversationId='" + conversationId + '\'' +
                ", currentState=" + state +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wire order is user, memberId, conversationId, state, and the Parcel constructor must
        // read in this same order.
        dest.writeParcelable(user, flags);
        dest.writeString(memberId);
        dest.writeString(conversationId);
        // State is stored as its ordinal, so reordering the MemberState constants changes how
        // existing parcels are read. An out-of-range ordinal throws when the Parcel constructor
        // indexes values() with it.
        dest.writeInt(state.ordinal());
    }

    NexmoMemberSummaryImpl(Parcel in) {
        user = in.readParcelable(NexmoUser.class.getClassLoader());
        memberId = in.readString();
        conversationId = in.readString();
        state = MemberState.values()[in.readInt()];
    }

    public static final Parcelable.Creator<NexmoMemberSummaryImpl> CREATOR = new Parcelable.Creator<NexmoMemberSummaryImpl>() {
        @Override
        public NexmoMemberSummaryImpl createFromParcel(Parcel source) {
            return new NexmoMemberSummaryImpl(source);
        }

        @Override
        public NexmoMemberSummaryImpl[] newArray(int size) {
            return new NexmoMemberSummaryImpl[size];
        }
    };


    @Override
    public String getMemberId() {
        return memberId;
    }

    @Override
    public MemberState getState() {
        return state;
    }
}
