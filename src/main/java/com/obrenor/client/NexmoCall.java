/*
 * Tracks the members of one conversation as a call and relays their updates to registered call
 * listeners. The constructor splits the conversation's members into the logged-in user's own
 * member and everyone else, then subscribes an inner member-update listener and a DTMF listener on
 * the conversation. Member changes flow from those listeners through findMember into
 * notifyMediaUpdated or notifyStatusUpdated, which post to the main looper, while DTMF digits go
 * to listeners directly. The members list, selfMember and callListeners are shared between the
 * public accessors and both inner listeners.
 */
package com.obrenor.client;


import android.os.Handler;
import android.os.Looper;

import com.obrenor.clientcore.model.conversation.Conversation;
import com.obrenor.clientcore.model.events.MemberEvent;

import java.util.ArrayList;
import java.util.List;

import conversation.ApiCallback;
import conversation2.ConversationApiError;
import logging.DebugLogger;
import nexmo.Callback2;
import nexmo.NexmoApiError;

/**
 * A call: the members of a conversation and the listeners notified of their
 * media, status and DTMF updates.
 */
public class NexmoCall
{
    /**
     * Suffixed in the constructor with this instance's identity hash, so log lines from separate
     * calls can be told apart.
     */
    private String tag = NexmoCall.class.getSimpleName();

    private final List<NexmoCallMember> members;
    private final List<NexmoCallEventListener> callListeners;

    private NexmoCallMember selfMember;
    private NexmoConversation conversation;

    /**
     * Bound to the main looper, so runnables posted by the notify methods run on the main thread
     * whatever thread the update arrived on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // when set, media is started once the self member has joined with this event id
    private String pendingMemberId;

    private MemberUpdateListener memberUpdateListener;
    private DtmfListener dtmfListener;

    NexmoCall(NexmoConversation conversation)
    {
        tag += ":" + System.identityHashCode(this) + ":";

        DebugLogger.debug(tag, tag + conversation);
        this.conversation = conversation;
        members = new ArrayList<>();
        callListeners = new ArrayList<>();

        // A member is self when its user id matches the logged-in user's id ignoring case, so ids
        // "USR-1" and "usr-1" both make that member selfMember; if several match, the last one
        // wins.
        for (NexmoMember member : conversation.getMembers())
        {
            NexmoCallMember callMember = new NexmoCallMember(member);
            if (isSelf(callMember))
            {
                selfMember = callMember;
            }
            else
            {
                members.add(callMember);
            }
        }

        // Listeners are registered only after members and selfMember are filled, so the first
        // update they handle can already find existing members.
        registerListeners();

        pendingMemberId = null;
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes the call's members;
     * the self member is not in it.
     */
    public List<NexmoCallMember> getMembers()
    {
        return members;
    }

    public NexmoConversation getConversation()
    {
        return conversation;
    }

    /**
     * The channel of your own member in this call; its type tells how the call was placed.
     */
    public NexmoChannel getChannel()
    {
        // Read from the conversation's own member rather than from selfMember, so it does not
        // depend on the user-id match done in the constructor.
        return conversation.getMyMember().getChannel();
    }

    /**
     * @return The {@link NexmoCallMember member} who is you in this call.
     */
    public NexmoCallMember getSelfMember()
    {
        return selfMember;
    }

    /**
     * Looks up self first, then the other members, comparing ids ignoring case; returns null when
     * nothing matches, which onMemberUpdated treats as a new member.
     */
    private NexmoCallMember findMember(String id)
    {
        DebugLogger.debug(tag, tag + ":getCallMember() with memberId:" + id);

        if (this.getSelfMember() != null &&
                this.getSelfMember().getMemberId().equalsIgnoreCase(id))
        {
            return getSelfMember();
        }

        for (NexmoCallMember m : this.getMembers())
        {
            if (m.getMemberId().equalsIgnoreCase(id))
            {
                return m;
            }
        }
        return null;
    }

    private void registerListeners()
    {
        dtmfListener = new DtmfListener();
        memberUpdateListener = new MemberUpdateListener();

        conversation.addDtmfEventListener(dtmfListener);
        conversation.addConversationListener(memberUpdateListener);
    }

    /**
     * Adds a listener told of the members' media, status and DTMF updates.
     */
    public void addCallEventListener(NexmoCallEventListener listener)
    {
        callListeners.add(listener);
    }

    /**
     * Posts one runnable that maps the flag to ON or OFF and calls onMediaChanged on the listeners
     * registered when the runnable runs, not when it was posted.
     */
    private void notifyMediaUpdated(final boolean mediaEnabled, final NexmoCallMember member)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (NexmoCallEventListener l : callListeners)
                {
                    l.onMediaChanged(mediaEnabled ? NexmoMediaActionState.ON : NexmoMediaActionState.OFF, member);
                }
            }
        });
    }



    void startMedia()
    {
        DebugLogger.debug(tag, tag + ":startMedia()");
        if (canStartMedia())
        {
            conversation.enableMedia();
        }
    }

    /**
     * Builds a fresh list with self last, so a loop over it is unaffected by members added
     * meanwhile; with no self member it holds only the others.
     */
    private ArrayList<NexmoCallMember> getAllMembers()
    {
        ArrayList<NexmoCallMember> all = new ArrayList<>(members);
        if (selfMember != null)
        {
            all.add(selfMember);
        }
        return all;
    }

    private boolean canStartMedia()
    {
        DebugLogger.debug(tag, tag + ":canStartMedia()");

        boolean result = true;
        // Media needs a self member in the JOINED state; a missing self member counts as not
        // joined.
        if (selfMember == null || selfMember.getMemberState() != MemberState.JOINED)
        {
            result = false;
        }
        DebugLogger.debug(tag, tag + ":canStartMedia() result: " + result);
        return result;
    }

    /**
     * Fetches the conversation named by the event, wraps it and builds the call, whose constructor
     * sorts members and registers listeners before the callback receives it; a fetch error is
     * converted with NexmoApiError.fromException and no call is built.
     */
    static void createFromMemberEvent(final MemberEvent event, final Callback2<NexmoCall> callback)
    {

        NexmoClient.getInstance().getApiClient().getConversationInfo(event.getConversationId(), new ApiCallback<Conversation>()
        {
            @Override
            public void onError(ConversationApiError conversationApiError)
            {
                DebugLogger.info("NexmoCall", "NexmoCall:createCallFromMemberEvent:getConversationInfo:onError() with: " + event.getConversationId());
                callback.onError(NexmoApiError.fromException(conversationApiError));
            }

            @Override
            public void onSuccess(Conversation conversation)
            {
                DebugLogger.info("NexmoCall", "NexmoCall:createCallFromMemberEvent:getConversationInfo:onSuccess() with: " + conversation.toString());
                NexmoConversation nexmoConversation =
                        new NexmoConversation(conversation);

                NexmoCall call = new NexmoCall
                        (nexmoConversation);

                callback.onSuccess(call);
            }
        });
    }

    private boolean isSelf(NexmoCallMember callMember)
    {
        // Reads NexmoClient.getInstance().getUser(), so it needs a logged-in user to compare
        // against.
        return NexmoClient.getInstance().getUser().getId().equalsIgnoreCase(
                callMember.getUser().getId());
    }

    private void notifyStatusUpdated(final NexmoCallMemberStatus status, final NexmoCallMember member)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (NexmoCallEventListener l : callListeners)
                {
                    DebugLogger.debug(tag, tag + ":onMemberStatusUpdated "
                            + "member: " + member + " status: " + status);
                    l.onStatusChanged(status, member);
                }
            }
        });
    }

    private class MemberUpdateListener implements NexmoMemberUpdateListener
    {
        @Override
        public void onMemberUpdated(NexmoMember member, NexmoMemberUpdatedType updateType)
        {
            DebugLogger.debug(tag, tag + ":onMemberUpdated "
                    + "member: " + member.toString() + " updateType: " + updateType);
            // A member not yet known is created here and stored as self or as another member
            // before its update is reported, so listeners get a member the call holds.
            NexmoCallMember callMember = findMember(member.getMemberId());

            if (callMember == null)
            {
                callMember = new NexmoCallMember(member);
                if (isSelf(callMember))
                {
                    selfMember = callMember;
                }
                else
                {
                    getMembers().add(callMember);
                }
            }

            // Only Media, Leg and State produce notifications; any other update type just
            // registers the member. Media reports the member's media flag, Leg and State its
            // current call status.
            switch (updateType)
            {
                case Media:
                    notifyMediaUpdated(callMember.getMember().getMedia().isEnabled(), callMember);
                    break;

                case Leg:
                    notifyStatusUpdated(callMember.getCallStatus(), callMember);
                    break;

                case State:
                    notifyStatusUpdated(callMember.getCallStatus(), callMember);
                    // Media starts only when this is the self member, it is now JOINED and its
                    // event id equals pendingMemberId; startMedia then checks canStartMedia again.
                    if (callMember.equals(selfMember) &&
                            callMember.getMemberState() == MemberState.JOINED &&
                            pendingMemberId != null &&
                            pendingMemberId.equals(member.getEventId()))
                    {
                        startMedia();
                    }
            }
        }

        @Override
        public void onConversationExpired()
        {
            DebugLogger.debug(tag, tag + ":conversationExpired() invoked.");
            // The conversation is deleted first; each member's status is then refreshed and
            // reported only if it differs from the status read before the refresh.
            conversation.delete();

            for (NexmoCallMember m : getAllMembers())
            {
                final NexmoCallMemberStatus currentStatus = m.getCallStatus();
                m.refreshStatus();
                if (currentStatus != m.getCallStatus())
                {
                    notifyStatusUpdated(m.getCallStatus(), m);
                }
            }
        }
    }

    private class DtmfListener implements NexmoDtmfListener
    {
        @Override
        public void onDtmfEvent(NexmoDTMFEvent dtmfEvent)
        {
            DebugLogger.debug(tag, "CallDTMFEventListener:onDTMF() with event: " + dtmfEvent);

            // Matches the member id exactly, case-sensitive unlike findMember, calls every
            // listener on the current thread without the handler, and stops at the first match; a
            // digit from an unknown member is dropped.
            for (NexmoCallMember m : getAllMembers())
            {
                if (m.getMemberId().equals(dtmfEvent.getMember().getMemberId()))
                {
                    for (NexmoCallEventListener l : callListeners)
                    {
                        l.onDtmf(dtmfEvent.getDigit(), m);
                    }
                    break;
                }
            }
        }
    }
}
