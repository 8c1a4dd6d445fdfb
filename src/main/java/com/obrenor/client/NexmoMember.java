/*
 * Models one conversation participant: its user, member id, channel of legs, media flags, current
 * MemberState, conversation id and the initiator behind each state. A member is built from a core
 * Member snapshot, from a core MemberEvent, or from a Parcel. Afterwards the synchronizer changes
 * it in place through updateFromEvent, updateMedia, addLeg and completeLeg, while the user, ids
 * and channel reference stay final. Parcelling writes and reads the fields in one fixed order,
 * with the state stored as an enum ordinal.
 */
package com.obrenor.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.events.MemberEvent;
import com.obrenor.clientcore.model.member.Initiator;
import com.obrenor.clientcore.model.member.Leg;
import com.obrenor.clientcore.model.member.Media;
import com.obrenor.clientcore.model.member.Member;

import com.obrenor.clientcore.model.enums.LegStatus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import logging.DebugLogger;
import com.obrenor.clientcore.model.enums.MemberStatus;


/**
 * Represents a member of a Conversation.
 * Members are participants in a Conversation.
 *
 *
 *  @see NexmoMemberSynchronizer
 *  @see NexmoMemberEvent
 */
public class NexmoMember implements Serializable, Parcelable {
    private static final String TAG = NexmoMember.class.getName();
    private final NexmoUser user;
    private final String memberId;
    private final NexmoChannel channel;
    private       NexmoMedia media;
    private       MemberState currentState;
    private final String conversationId;
    /**
     * Keyed by the state an initiator moved the member into, so each state holds at most one
     * initiator and a later change into the same state replaces it.
     */
    private final HashMap<MemberState, NexmoInitiator> initiators;
    /**
     * Set from the client reference of the constructing or last applied MemberEvent; stays null
     * for members built from a Member snapshot or a Parcel.
     */
    private       String eventId;

    /**
     * Constructor for creating a member from its parts
     */

    NexmoMember(NexmoUser user,
        String memberId,
        NexmoChannel channel,
        NexmoMedia media,
        MemberState currentState,
        String conversationId,
        HashMap<MemberState, NexmoInitiator> initiators) {

        this.user = user;
        this.memberId = memberId;
        this.channel = channel;
        this.media = media;
        this.currentState = currentState;
        this.conversationId = conversationId;
        // The map is stored as given, not copied, so updateFromEvent writes into the caller's map.
        this.initiators = initiators;
    }

    /**
     * Builds a one-entry map: the event's initiator, stamped with the event timestamp, under the
     * state the event reports.
     */
    private static HashMap<MemberState, NexmoInitiator> initiatorsFromEvent(MemberEvent memberEvent) {
        HashMap<MemberState, NexmoInitiator> newInitiators = new HashMap<>();
        NexmoInitiator initiator = new NexmoInitiator(memberEvent.getInitiator().getMemberId(), memberEvent.getInitiator().getUserId(), memberEvent.getTimestamp(), memberEvent.getInitiator().isSystem());
        newInitiators.put(MemberState.fromMemberStatus(memberEvent.getMemberState()), initiator);
        return newInitiators;
    }

    private static HashMap<MemberState, NexmoInitiator> initiatorsFromMember(Member member) {

        HashMap<MemberState, NexmoInitiator> newInitiators = new HashMap<>();
        // A member with no initiator map gets an empty one, so initiators is not null for
        // snapshot-built members.
        if (member.getInitiator() == null) {
            return newInitiators;
        }
        for (Map.Entry<String, Initiator> entry : member.getInitiator().entrySet()) {
            // Keys are upper-cased before valueOf, so a key "left" is looked up as "LEFT"; a key
            // matching no MemberStatus constant throws IllegalArgumentException.
            MemberStatus memberState = MemberStatus.valueOf(entry.getKey().toUpperCase());
            MemberState state = MemberState.fromMemberStatus(memberState);
            String timstamp;
            // Each initiator's timestamp is picked by state from the member's three timestamps,
            // with the start timestamp for states other than JOINED and LEFT.
            if (state == MemberState.JOINED) {
                timstamp = member.getTimestampEnd();
            } else if (state == MemberState.LEFT) {
                timstamp = member.getTimestampUpdated();
            } else {
                timstamp = member.getTimestampStart();
            }
            NexmoInitiator initiator = new NexmoInitiator(entry.getValue().getMemberId(), entry.getValue().getUserId(), timstamp, entry.getValue().isSystem());
            newInitiators.put(state, initiator);
        }
        return newInitiators;
    }

    /**
     * Gets the channel (media path) for the current member.
     *
     * @return the NexmoChannel for this NexmoMember
     */
    public NexmoChannel getChannel() {
        return channel;
    }

    /**
     * Gets the current state of this NexmoMember
     * @return The current MemberState for this NexmoMember instance
     */

    public MemberState getCurrentState() {
        return currentState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets the client reference of the event that last updated this NexmoMember object
     * @return String: the client reference of the last update event
     */
    String getEventId() {
        return eventId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact runtime class; initiators and eventId are left out, so two members
        // differing only in those compare equal.
        if (o == null || getClass() != o.getClass()) return false;

        NexmoMember that = (NexmoMember) o;

        if (!Objects.equals(user, that.user)) return false;
        if (!Objects.equals(memberId, that.memberId)) return false;
        if (!Objects.equals(channel, that.channel)) return false;
        if (!Objects.equals(media, that.media)) return false;
        if (currentState != that.currentState) return false;
        return Objects.equals(conversationId, that.conversationId);
    }

    /**gets the media entity of the member.
     *
     * @return the media.
     */
    NexmoMedia getMedia() {
        return media;
    }

    @Override
    public int hashCode() {
        // Combines the same six fields as equals with the 31-multiplier pattern, treating null
        // fields as 0, so equal members hash alike.
        int result = (user != null ? user.hashCode() : 0);
        result = 31 * result + (memberId != null ? memberId.hashCode() : 0);
        result = 31 * result + (channel != null ? channel.hashCode() : 0);
        result = 31 * result + (media != null ? media.hashCode() : 0);
        result = 31 * result + (currentState != null ? currentState.hashCode() : 0);
        result = 31 * result + (conversationId != null ? conversationId.hashCode() : 0);
        return result;
    }

    /**
     * Gets the unique member ID of this NexmoMember instance
     * @return String: the unique member ID.
     */
    public String getMemberId() {
        return memberId;
    }

    /**
     * Gets the NexmoUser object of this member
     * @return the NexmoUser object for this NexmoMember object
     */
    public NexmoUser getUser() {
        return user;
    }

    /**
     * Wraps the core leg in a NexmoLeg and appends it to the channel; the channel must be non-null
     * here.
     */
    void addLeg(Leg NexmoLeg) {
        channel.addLeg(new NexmoLeg(NexmoLeg));
    }

    void completeLeg() {
        // Nothing happens when there is no channel, no leg yet, or the last leg is already
        // COMPLETED; otherwise a new leg with the same id and type but COMPLETED status is
        // appended rather than editing the existing one.
        NexmoLeg lastLeg = channel != null ? channel.getLastLeg() : null;
        if (lastLeg != null && lastLeg.getStatus() != LegStatus.COMPLETED) {
            channel.addLeg(new NexmoLeg(lastLeg.getId(), lastLeg.getType(), LegStatus.COMPLETED, conversationId, memberId, null));
        }
    }

    void updateMedia(boolean isEnabled, boolean isMuted, boolean isEarmuffed) {
        // Media is replaced with a new instance instead of being changed in place.
        media = new NexmoMedia(isEnabled, isMuted, isEarmuffed);
    }

    public void updateFromEvent(MemberEvent event) {
         // State and initiator are updated together: the event's initiator is recorded under the
         // new state, replacing any earlier initiator for that state, and eventId tracks the
         // event's client reference.
         currentState = MemberState.fromMemberStatus(event.getMemberState());
         NexmoInitiator initiator = new NexmoInitiator(event.getInitiator().getMemberId(), event.getInitiator().getUserId(), event.getTimestamp(), event.getInitiator().isSystem());
         initiators.put(currentState, initiator);
         eventId = event.getClientReference();
    }

    @Override
    public String toString() {
        return "NexmoMember{" +
                "user=" + user +
                ", memberId='" + memberId + '\'' +
                ", channel=" + channel +
                ", media=" + media +
                ", currentState=" + currentState +
                ", conversationId='" + conversationId + '\'' +
                ", initiators=" + initiators +
                '}';
    }

    public static final Parcelable.Creator<NexmoMember> CREATOR = new Parcelable.Creator<NexmoMember>() {
        @Override
        public NexmoMember createFromParcel(Parcel in) {
            return new NexmoMember(in);
        }

        @Override
        public NexmoMember[] newArray(int size) {
            return new NexmoMember[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(user, flags);
        out.writeString(memberId);
        out.writeParcelable(channel, flags);
        out.writeParcelable(media, flags);
        // currentState must be non-null since its ordinal is written; the read side indexes
        // MemberState.values() with it, so the enum's constant order must stay stable.
        out.writeInt(currentState.ordinal());
        out.writeString(conversationId);
        // eventId is not written, so a member read back from a Parcel has a null eventId.
        out.writeMap(initiators);
    }

    NexmoMember(Member member) {
        // getState() must match a MemberStatus constant name exactly, because valueOf is
        // case-sensitive. Initiator keys, by contrast, are upper-cased first. The user is built
        // from id and name only.
        this(new NexmoUser(member.getUserId(), member.getName(), null, null),
                member.getMemberId(),
                new NexmoChannel(member.getChannel()),
                new NexmoMedia(member.getMedia()),
                MemberState.fromMemberStatus(MemberStatus.valueOf(member.getState())),
                member.getConversationId(),
                initiatorsFromMember(member));
        DebugLogger.debug(TAG, TAG + ":" + "NexmoMember() copy ctr with: " + member.toString());
    }

    NexmoMember(MemberEvent member) {
        this(new NexmoUser(member.getUser()),
                member.getMemberId(),
                new NexmoChannel(member.getChannel()),
                new NexmoMedia(member.isMediaEnabled(), member.isMuted(), member.isEarmuffed()),
                MemberState.fromMemberStatus(member.getMemberState()),
                member.getConversationId(),
                initiatorsFromEvent(member));
        // Only this event-based constructor records eventId, taken from the event's client
        // reference.
        eventId = member.getClientReference();
    }

    NexmoMember(Parcel p) {
        this.user = p.readParcelable(NexmoUser.class.getClassLoader());
        this.memberId = p.readString();
        this.channel = p.readParcelable(NexmoChannel.class.getClassLoader());
        this.media = p.readParcelable(Media.class.getClassLoader());
        // Fields are read in exactly the order writeToParcel wrote them; changing one side without
        // the other misaligns every later field.
        this.currentState = MemberState.values()[p.readInt()];
        this.conversationId = p.readString();
        this.initiators = new HashMap<>();
        // The map is created first because readMap fills an existing map rather than returning
        // one.
        p.readMap(this.initiators, NexmoInitiator.class.getClassLoader());
    }
}
