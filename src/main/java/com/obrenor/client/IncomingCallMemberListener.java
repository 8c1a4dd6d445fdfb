/*
 * Turns invitations of the current user into incoming calls. An own-user INVITED member event with
 * media enabled is turned into a NexmoCall. On success the call goes to the client's
 * notifyCallCreated unless shouldDropCall rejects it; on failure the error is only logged, and
 * nothing is announced.
 */
package com.obrenor.client;

import conversation.MemberEventListener;
import com.obrenor.clientcore.model.events.MemberEvent;
import logging.DebugLogger;
import nexmo.Callback2;
import nexmo.NexmoApiError;
import com.obrenor.clientcore.model.enums.MemberStatus;

public class IncomingCallMemberListener implements MemberEventListener {
    private static final String logTag = IncomingCallMemberListener.class.toString();

    private boolean isUnbound(MemberEvent event) {
        return event.getFromMemberId() == null;
    }

    /**
     * A null channel type counts as not a voice call; otherwise only types beginning with "CALL_"
     * qualify.
     */
    private boolean isVoiceCall(NexmoCall call) {
        String channelType = call.getChannel().getType();
        if(channelType == null) {
            return false;
        }
        return channelType.startsWith("CALL_");
    }

    static boolean isIncomingInvite(MemberEvent event) {
        return event.getUser().getName().equalsIgnoreCase(NexmoClient.getInstance().getUser().getName())
                && event.getMemberState() == MemberStatus.INVITED && event.isMediaEnabled();
    }

    /**
     * Drops a call only when it is both non-voice and unbound. A type not starting with "CALL_"
     * together with a null fromMemberId is dropped; a "CALL_" type, or any type with a from-member
     * id, is kept.
     */
    private boolean shouldDropCall(NexmoCall call, MemberEvent event) {
        DebugLogger.debug(logTag, "shouldDropCall:Incoming Call not from In app or Vapi");
        return !(isVoiceCall(call)) && isUnbound(event);
    }

    @Override
    public void onMemberEvent(final MemberEvent event) {
        DebugLogger.debug(logTag, "onMemberEvent: " + event);

        if (isIncomingCallEvent(event)) {
            NexmoCall.createFromMemberEvent(event, new Callback2<NexmoCall>() {
                @Override
                public void onError(NexmoApiError error) {
                    DebugLogger.debug(logTag, "createCallFromMemberEvent:onError: " + error);
                }

                @Override
                public void onSuccess(NexmoCall call) {
                    DebugLogger.debug(logTag, "createCallFromMemberEvent:onSuccess: " + call);
                    if(shouldDropCall(call, event)) {
                        return;
                    }
                    NexmoClient.getInstance().notifyCallCreated(call);
                }
            });
        }
    }

    boolean isIncomingCallEvent(MemberEvent event) {
        return isIncomingInvite(event);
    }
}
