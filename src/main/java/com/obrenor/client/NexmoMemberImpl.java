/*
 * Wraps one conversation member (its user, id, channel, media flags and membership state) as an
 * Android Parcelable. It can be built from a core Member record, from a MemberEvent, from a
 * Parcel, or from explicit parts. State and media are the only mutable fields: updateState and
 * setMedia replace them in place, while addLeg and completeLeg append legs to the member's
 * channel. Equality, hashing, toString and parcelling all cover the same six fields, and the
 * Parcel constructor reads them in exactly the order writeToParcel writes them.
 */
package com.obrenor.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.enums.LegStatus;
import com.obrenor.clientcore.model.enums.MemberStatus;
import com.obrenor.clientcore.model.events.MemberEvent;
import com.obrenor.clientcore.model.member.Leg;
import com.obrenor.clientcore.model.member.Media;
import com.obrenor.clientcore.model.member.Member;
import logging.DebugLogger;

import java.util.Objects;

class NexmoMemberImpl implements NexmoMember {

    /**
     * Log tag taken from the NexmoMember interface rather than from this implementation class, so
     * log lines show the interface name.
     */
    private static final String TAG = NexmoMember.class.getName();
    private final NexmoUser user;
    private final String memberId;
    private final NexmoChannel channel;
    private final String conversationId;
    private NexmoMedia media;
    private MemberState state;

    NexmoMemberImpl(NexmoUser user, String memberId, NexmoChannel channel,
                           NexmoMedia media, MemberState state, String conversationId) {
        this.user = user;
        this.memberId = memberId;
        this.channel = channel;
        this.media = media;
        this.state = state;
        this.conversationId = conversationId;
    }

    public NexmoUser getUser() {
        return user;
    }

    /**
     * Wraps the core leg in a NexmoLeg and appends it to this member's channel.
     */
    void addLeg(Leg leg) {
        channel.addLeg(new NexmoLeg(leg));
    }

    /**
     * Looks at the channel's last leg and, unless it is already COMPLETED, appends a COMPLETED
     * copy with the same id and type, this member's conversation and member ids, and a null final
     * argument. With a null channel or no last leg, nothing happens.
     */
    void completeLeg() {
        NexmoLeg currentLeg = channel != null ? channel.getLastLeg() : null;
        //Add a special leg to signify the previous one has completed
        if (currentLeg!=null && currentLeg.getStatus()!=LegStatus.COMPLETED) {
            channel.addLeg(new NexmoLeg(currentLeg.getId(), currentLeg.getType(), LegStatus.COMPLETED, conversationId, memberId, null));
        }
    }

    /**
     * Replaces the media object rather than changing it, so this call leaves a previously returned
     * NexmoMedia untouched.
     */
    void setMedia(boolean audio, boolean muted, boolean enabled) {
        media = new NexmoMedia(audio, muted, enabled);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Update the state based on the new requested transition
     * @param event the member event to get status from
     */
    void updateState(MemberEvent event) {
        // Overwrites the state with whatever the event reports, without checking it against the
        // current state.
        this.state = MemberState.fromMemberStatus(event.getMemberState());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NexmoMemberImpl that = (NexmoMemberImpl) o;
        // Compares all six fields, and state is an enum, so == is enough. Because state and media
        // can change after construction, whether two given members are equal can change too.
        return Objects.equals(user, that.user) &&
                Objects.equals(memberId, that.memberId) &&
                Objects.equals(channel, that.channel) &&
                Objects.equals(conversationId, that.conversationId) &&
                Objects.equals(media, that.media) &&
                state == that.state;
    }

    @Override
    public NexmoChannel getChannel() {
        return channel;
    }

    @Override
    public String getMemberId() {
        return memberId;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields as equals, so equal members hash equally. Since setMedia and
        // updateState change the hash, mutate an instance only while it is not held as a key in a
        // hash-based collection.
        return Objects.hash(user, memberId, channel, conversationId, media, state);
    }

    @Override
    public MemberState getState() {
        return state;
    }

    @Override
    public NexmoMedia getMedia() {
        return media;
    }

    @Override
    public String toString() {
        return "NexmoMember{" +
                "user=" + user +
                ", memberId='" + memberId + '\'' +
                ", channel=" + channel +
                ", conversationId='" + conversationId + '\'' +
                ", media=" + media +
                ", currentState=" + state +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format: the Parcel constructor must read user, memberId,
        // channel, media, state and conversationId in this same sequence.
        dest.writeParcelable(user, flags);
        dest.writeString(memberId);
        dest.writeParcelable(channel, flags);
        dest.writeParcelable(media, flags);
        // State travels as its enum ordinal. For example, the third MemberState constant is
        // written as 2 and read back as values()[2], so reordering the enum constants changes how
        // any already written parcel is read.
        dest.writeInt(state.ordinal());
        dest.writeString(conversationId);
    }

    NexmoMemberImpl(Parcel in) {
        user = in.readParcelable(NexmoUser.class.getClassLoader());
        memberId = in.readString();
        channel = in.readParcelable(NexmoChannel.class.getClassLoader());
        media = in.readParcelable(Media.class.getClassLoader());
        // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException here.
        state = MemberState.values()[in.readInt()];
        conversationId = in.readString();
    }

    public static final Parcelable.Creator<NexmoMemberImpl> CREATOR = new Parcelable.Creator<NexmoMemberImpl>() {
        @Override
        public NexmoMemberImpl createFromParcel(Parcel source) {
            return new NexmoMemberImpl(source);
        }

        @Override
        public NexmoMemberImpl[] newArray(int size) {
            return new NexmoMemberImpl[size];
        }
    };

    NexmoMemberImpl(Member member) {
        // MemberStatus.valueOf needs the member's state string to match a constant name exactly.
        // Any other string throws IllegalArgumentException, and null throws NullPointerException.
        this(new NexmoUser(member.getUserId(), member.getName(),
                        member.getDisplayName(), member.getImageUrl()),
                    member.getMemberId(),
                    new NexmoChannel(member.getChannel()),
                    new NexmoMedia(member.getMedia()),
                    MemberState.fromMemberStatus(MemberStatus.valueOf(member.getState())),
                    member.getConversationId());
        // Logs the full source member via its toString after the delegated construction has
        // finished.
        DebugLogger.log(TAG, TAG + ":NexmoMember() copy ctr with: " + member.toString());
    }

    NexmoMemberImpl(MemberEvent event) {
        // Builds the user from the event's user data and the media from the event's three audio
        // flags.
        this(new NexmoUser(event.getUser()),
                event.getMemberId(),
                new NexmoChannel(event.getChannel()),
                new NexmoMedia(event.isAudio(), event.isMuted(), event.isEnabled()),
                MemberState.fromMemberStatus(event.getMemberState()),
                event.getConversationId());
    }

}
