/*
 * Keeps the members of one conversation in a map keyed by member id and applies incoming core
 * events to them, calling an optional listener after each change. The constructor seeds the map
 * from the self member and the member list. handleEvent then sends MEMBER events to state updates
 * that create unknown members, LEG_STATUS_UPDATE events to leg additions, and MEDIA and
 * MEDIA_ACTION events to media flag updates. Members are changed in place through NexmoMember's
 * package methods, so instances returned by getMembers, getMember and getSelfMember reflect later
 * events.
 */
package com.obrenor.client;


import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.events.Event;
import com.obrenor.clientcore.model.events.LegStatusEvent;
import com.obrenor.clientcore.model.events.MediaActionEvent;
import com.obrenor.clientcore.model.events.MediaEvent;
import com.obrenor.clientcore.model.events.MemberEvent;
import com.obrenor.clientcore.model.member.Member;

import com.obrenor.clientcore.model.enums.MediaActionEventType;
import com.obrenor.clientcore.model.enums.MediaActionState;
import com.obrenor.clientcore.model.enums.MediaState;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import logging.DebugLogger;

class NexmoMemberSynchronizer implements Serializable, Parcelable {
    private final static String TAG = NexmoMemberSynchronizer.class.getName();
    /**
     * Keyed by member id; a member added with an id already present replaces the earlier one.
     */
    private final HashMap<String, NexmoMember> members = new HashMap<String, NexmoMember>();
    private final String conversationId;
    private final NexmoUser user;
    /**
     * Points at the member whose user id equals the local user's id; null until such a member is
     * added.
     */
    private NexmoMember selfMember;
    /**
     * Optional; every handler checks it for null before notifying, and it is not parceled.
     */
    private MemberUpdateListener listener;

    void updateLegs() {
        // Marks the last leg of every member as completed and notifies the listener.
        for (Map.Entry<String, NexmoMember> entry : members.entrySet()) {
            entry.getValue().completeLeg();
            // The listener hears a Leg update for each member, even when completeLeg changed
            // nothing.
            if (listener != null) {
                listener.onMemberUpdated(entry.getValue(), NexmoMemberUpdatedType.Leg);
            }
        }
    }

    interface MemberUpdateListener {
        void onMemberUpdated(NexmoMember member, NexmoMemberUpdatedType type);
    }

    NexmoMemberSynchronizer(String conversationId, NexmoUser user, Member selfMember, Collection<Member> members) {
        this.conversationId = conversationId;
        this.user = user;
        // The self member is added first, so a list entry with the same member id replaces it in
        // the map, and selfMember follows whichever matching member was added last.
        if (selfMember != null) {
            addMember(createMember(selfMember));
        }
        if (members != null) {
            for (Member member : members) {
                addMember(createMember(member));
            }
        }
    }

    private void addMember(NexmoMember newMember) {
        // The new member's user id must be non-null since equals is called on it; a later member
        // with the local user id replaces selfMember.
        if (newMember.getUser().getId().equals(user.getId())) {
            selfMember = newMember;
        }
        members.put(newMember.getMemberId(), newMember);
    }

    private NexmoMember createMember(Member member) {
        return new NexmoMember(member);
    }

    private void handleMemberEvent(MemberEvent memberEvent) {
        DebugLogger.debug(TAG, TAG + ":" + "handleMemberEvent memberEvent:" + memberEvent);

        // An unknown member id creates a member from the event itself; a known one is updated in
        // place, and either way the listener gets a State update.
        NexmoMember currentMember = members.get(memberEvent.getMemberId());
        if (currentMember == null) {
            currentMember = new NexmoMember(memberEvent);
            addMember(currentMember);
        } else {
            currentMember.updateFromEvent(memberEvent);
        }

        if (listener != null) {
            listener.onMemberUpdated(currentMember, NexmoMemberUpdatedType.State);
        }
    }

    private void handleLegEvent(LegStatusEvent legEvent) {
        DebugLogger.debug(TAG, TAG + ":" + "handleLegEvent legEvent:" + legEvent);

        NexmoMember currentMember = members.get(legEvent.getFromMemberId());
        // Leg events for members not in the map are logged and dropped without notifying the
        // listener.
        if (currentMember == null) {
            DebugLogger.debug(TAG, TAG + ":" + "handleLegEvent member is null");
            return;
        }

        currentMember.addLeg(legEvent.getLastLeg());

        if (listener != null) {
            listener.onMemberUpdated(currentMember, NexmoMemberUpdatedType.Leg);
        }
    }


    private void handleMediaEvent(Event event) {
        DebugLogger.debug(TAG, TAG + ":" + "handleMediaEvent Event:" + event);

        NexmoMember currentMember = members.get(event.getFromMemberId());
        // Media events for unknown members are likewise dropped before any update.
        if (currentMember == null) {
            DebugLogger.debug(TAG, TAG + ":" + "handleMediaEvent member is null");
            return;
        }

        if (event instanceof MediaEvent){
            MediaEvent mediaEvent = (MediaEvent) event;
            currentMember.updateMedia(mediaEvent.getMediaState() == MediaState.MEDIA_STATE_ENABLE, mediaEvent.isEnabled() , mediaEvent.isMuted());
        }

        if (event instanceof MediaActionEvent) {
            MediaActionEvent mediaActionEvent = (MediaActionEvent) event;

            // A media action changes one flag only, so the other flag and the enabled flag are
            // carried over from the member's current media.
            boolean isMuted = currentMember.getMedia().isMuted();
            boolean isEarmuffed = currentMember.getMedia().isEarmuffed();

            // SUSPEND switches mute, any other action switches the ear muff
            if (mediaActionEvent.getMediaActionEventType() ==  MediaActionEventType.SUSPEND) {
                // For example, a SUSPEND action in state ON gives muted true and leaves earmuffed
                // as it was; any other action type in a non-ON state gives earmuffed false.
                isMuted = (mediaActionEvent.getMediaActionState() == MediaActionState.ON);
            } else {
                isEarmuffed = (mediaActionEvent.getMediaActionState() ==  MediaActionState.ON);
            }
             currentMember.updateMedia(currentMember.getMedia().isEnabled(), isMuted, isEarmuffed );
        }

        if (listener != null) {
            listener.onMemberUpdated(currentMember, NexmoMemberUpdatedType.Media);
        }
    }

    Collection<NexmoMember> getMembers() {
        return members.values();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    NexmoMember getMember(String memberId) {
        return members.get(memberId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, unlike the event classes; the listener is left out of equality and
        // hashing.
        if (!(o instanceof NexmoMemberSynchronizer)) return false;

        NexmoMemberSynchronizer that = (NexmoMemberSynchronizer) o;

        if (!conversationId.equals(that.conversationId)) return false;
        if (!user.equals(that.user)) return false;
        if (!Objects.equals(selfMember, that.selfMember)) return false;
        return members.equals(that.members);
    }

    NexmoMember getSelfMember() {
        return selfMember;
    }

    @Override
    public int hashCode() {
        return Objects.hash(conversationId, user, selfMember, members);
    }

    void handleEvent(Event event) {
        // The event type selects the handler; each case casts to the matching core event class,
        // and types not listed are ignored without notification.
        switch (event.getType()) {
            case MEMBER:
                handleMemberEvent((MemberEvent) event);
                break;
            case LEG_STATUS_UPDATE:
                handleLegEvent((LegStatusEvent) event);
                break;
            case MEDIA:
            case MEDIA_ACTION:
                handleMediaEvent(event);
                break;
            default:
                break;
        }
    }

    void setListener(MemberUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(conversationId);
        out.writeParcelable(user, flags);
        out.writeParcelable(selfMember, flags);
        // The members map is written after the self member; the Parcel constructor reads the same
        // four values in the same order.
        out.writeMap(members);
    }

    public static final Parcelable.Creator<NexmoMemberSynchronizer> CREATOR = new Parcelable.Creator<NexmoMemberSynchronizer>() {
        @Override
        public NexmoMemberSynchronizer createFromParcel(Parcel in) {
            return new NexmoMemberSynchronizer(in);
        }

        @Override
        public NexmoMemberSynchronizer[] newArray(int size) {
            return new NexmoMemberSynchronizer[size];
        }
    };

    NexmoMemberSynchronizer(Parcel p) {
        conversationId = p.readString();
        user = p.readParcelable(NexmoUser.class.getClassLoader());
        selfMember = p.readParcelable(NexmoMember.class.getClassLoader());
        // readMap fills the final field's map in place, which is why the map is created at its
        // declaration.
        p.readMap(members, NexmoMember.class.getClassLoader());
    }

}
