/*
 * Models a change to one conversation member: its id, a raw state string, the user, timestamps,
 * channel, initiator, three media flags and a client reference, with the event type fixed to
 * MEMBER. The nested User, MemberTimeStamp, Channel and Initiator values travel as Parcelables and
 * are read back with their own class loaders, while the flags travel as bytes. writeToParcel and
 * the private Parcel constructor keep the same field order after the base fields, so a new field
 * must be added at the same position in both. The state stays a string, and getMemberState
 * converts it on every call.
 */
package com.obrenor.clientcore.model.events;

import android.os.Parcel;

import com.obrenor.clientcore.model.enums.EventType;
import com.obrenor.clientcore.model.enums.MemberStatus;

import com.obrenor.clientcore.model.member.Channel;
import com.obrenor.clientcore.model.member.Initiator;
import com.obrenor.clientcore.model.member.MemberTimeStamp;
import com.obrenor.clientcore.model.user.User;

import java.util.Objects;

import logging.DebugLogger;

public class MemberEvent extends Event {

    private static final String logTag = MemberEvent.class.getName();

    private final String memberId;
    private final String state;
    private final User user;
    private final MemberTimeStamp memberTimeStamp;
    private final Channel channel;
    private final String clientReference;
    private final boolean mediaEnabled;
    private final boolean muted;
    private final boolean earmuffed;
    private final Initiator initiator;

    public final static Creator<MemberEvent> CREATOR = new Creator<MemberEvent>() {
        @Override
        public MemberEvent createFromParcel(Parcel in) {
            return new MemberEvent(in);
        }

        @Override
        public MemberEvent[] newArray(int size) {
            return new MemberEvent[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MemberEvent)) return false;
        MemberEvent other = (MemberEvent) o;
        // Compares every field except clientReference, using Objects.equals so that two nulls
        // match. hashCode covers the same fields, so equal events share a hash.
        return super.equals(o) &&
                Objects.equals(this.memberId, other.memberId) &&
                Objects.equals(this.state, other.state) &&
                Objects.equals(this.user, other.user) &&
                Objects.equals(this.memberTimeStamp, other.memberTimeStamp) &&
                Objects.equals(this.channel, other.channel) &&
                Objects.equals(this.initiator, other.initiator) &&
                this.mediaEnabled == other.mediaEnabled &&
                this.muted == other.muted &&
                this.earmuffed == other.earmuffed;
    }

    public Channel getChannel() {
        return channel;
    }

    @Override
    public int hashCode() {
        // Uses the same 31-multiplier fold over the fields equals compares; a null object
        // contributes 0, and each boolean contributes 1 for true or 0 for false.
        int hash = super.hashCode();
        hash = 31 * hash + (memberId != null ? memberId.hashCode() : 0);
        hash = 31 * hash + (state != null ? state.hashCode() : 0);
        hash = 31 * hash + (user != null ? user.hashCode() : 0);
        hash = 31 * hash + (memberTimeStamp != null ? memberTimeStamp.hashCode() : 0);
        hash = 31 * hash + (channel != null ? channel.hashCode() : 0);
        hash = 31 * hash + (mediaEnabled ? 1 : 0);
        hash = 31 * hash + (muted ? 1 : 0);
        hash = 31 * hash + (earmuffed ? 1 : 0);
        hash = 31 * hash + (initiator != null ? initiator.hashCode() : 0);
        return hash;
    }

    public String getClientReference() {
        return clientReference;
    }

    public Initiator getInitiator() {
        return initiator;
    }

    public String getChannelId() {
        // Returns null when no channel is set, and otherwise the channel's getKnockingId value.
        if (channel != null)
            return channel.getKnockingId();
        return null;
    }

    public String getMemberId() {
        return memberId;
    }

    public MemberStatus getMemberState() {
        // The conversion runs on each call, and what a null or unrecognised state string yields
        // depends on MemberStatus.fromValue.
        return MemberStatus.fromValue(state);
    }

    public User getUser() {
        return user;
    }

    public boolean isEarmuffed() {
        return earmuffed;
    }

    public boolean isMediaEnabled() {
        return mediaEnabled;
    }

    public boolean isMuted() {
        return muted;
    }

    @Override
    public String toString() {
        // Includes clientReference, even though equals and hashCode ignore it.
        return "MemberEvent{" +
                "memberId='" + memberId + '\'' +
                ", state='" + state + '\'' +
                ", user=" + user +
                ", memberTimeStamp=" + memberTimeStamp +
                ", channel=" + channel +
                ", channel=" + initiator +
                ", mediaEnabled=" + mediaEnabled +
                ", muted=" + muted +
                ", earmuffed=" + earmuffed +
                ", clientReference=" + clientReference +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first so that super(in) in the Parcel constructor consumes them before
        // memberId is read.
        super.writeToParcel(dest, flags);
        dest.writeString(memberId);
        dest.writeString(state);
        // writeParcelable records the concrete class name, so readParcelable needs a class loader
        // that can find that class; the Parcel constructor passes each type's own loader.
        dest.writeParcelable(user, flags);
        dest.writeParcelable(memberTimeStamp, flags);
        dest.writeParcelable(channel, flags);
        dest.writeParcelable(initiator, flags);
        dest.writeByte((byte) (mediaEnabled ? 1 : 0));
        dest.writeByte((byte) (muted ? 1 : 0));
        dest.writeByte((byte) (earmuffed ? 1 : 0));
        // clientReference is written last, after the flag bytes, and it is read back last in the
        // same place.
        dest.writeString(clientReference);
    }

    public MemberEvent(Integer sequenceId,
                       String fromMemberId,
                       String conversationId,
                       String timestamp,
                       String memberId,
                       String state,
                       User user,
                       MemberTimeStamp memberTimeStamp,
                       Channel channel,
                       boolean mediaEnabled,
                       boolean muted,
                       boolean earmuffed,
                       Initiator initiator,
                       String clientReference) {
        super(EventType.MEMBER, sequenceId, fromMemberId, conversationId, timestamp);
        // Logs only the id, state, user, timestamp and channel arguments; the flags, initiator and
        // client reference are not logged.
        DebugLogger.debug(logTag, "MemberEvent ctr with memberId = " + memberId +
                " state = " + state + " user = " + user +
                " memberTimeStamp = " + memberTimeStamp +
                " channel = " + channel);
        this.memberId = memberId;
        this.state = state;
        this.user = user;
        this.memberTimeStamp = memberTimeStamp;
        this.channel = channel;
        this.mediaEnabled = mediaEnabled;
        this.muted = muted;
        this.earmuffed = earmuffed;
        this.initiator = initiator;
        this.clientReference = clientReference;
    }

    private MemberEvent(Parcel in) {
        super(in);
        this.memberId = in.readString();
        this.state = in.readString();
        // Reads follow writeToParcel exactly: initiator comes right after channel and before the
        // three flag bytes.
        this.user = in.readParcelable(User.class.getClassLoader());
        this.memberTimeStamp = in.readParcelable(MemberTimeStamp.class.getClassLoader());
        this.channel = in.readParcelable(Channel.class.getClassLoader());
        this.initiator = in.readParcelable(Initiator.class.getClassLoader());
        // Any non-zero byte reads as true.
        this.mediaEnabled = in.readByte() != 0;
        this.muted = in.readByte() != 0;
        this.earmuffed = in.readByte() != 0;
        this.clientReference = in.readString();
        DebugLogger.debug(logTag, "parcel ctr: " + this.toString());
    }
}
