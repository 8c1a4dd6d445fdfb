/*
 * Completes pending outgoing-call requests when the current user's own JOINED member event
 * arrives. onMemberEvent asks shouldHandleJoin whether the shared PendingCallRegistry holds a
 * request under the event's client reference and whether the event is the current user joining. If
 * both hold, it builds a NexmoCall from the event. On success it starts media and hands the call
 * to the request's callback; on failure it passes the error on. Both outcomes remove the request,
 * so later events with the same reference no longer match.
 */
package com.obrenor.client;

import conversation.MemberEventListener;
import com.obrenor.clientcore.model.events.MemberEvent;
import logging.DebugLogger;
import nexmo.Callback2;
import nexmo.NexmoApiError;
import com.obrenor.clientcore.model.enums.MemberStatus;

public class CallJoinMemberListener implements MemberEventListener {

    private static final String logTag = CallJoinMemberListener.class.toString();

    private final PendingCallRegistry pendingCalls;

    CallJoinMemberListener(PendingCallRegistry registry) {
        pendingCalls = registry;
    }

    /**
     * User names are compared ignoring case, so "Alice" in the event matches a logged-in "alice";
     * any state other than JOINED, such as INVITED, returns false.
     */
    private static boolean isOwnJoin(MemberEvent event) {
        return event.getUser().getName().equalsIgnoreCase(NexmoClient.getInstance().getUser().getName())
                && event.getMemberState() == MemberStatus.JOINED;
    }

    @Override
    public void onMemberEvent(MemberEvent event) {
        DebugLogger.debug(logTag, "onMemberEvent: " + event);
        if(shouldHandleJoin(event)) {
            final PendingRequest request = pendingCalls.getPendingCall(event.getClientReference());
            // The entry can be removed between the hasPendingCall check and this lookup, hence the
            // null guard; the token check keeps only a request whose own token equals the
            // reference it was found under.
            if(request != null && request.getToken().equals(event.getClientReference())) {
                NexmoCall.createFromMemberEvent(event, new Callback2<NexmoCall>() {

                    @Override
                    public void onError(NexmoApiError error) {
                        DebugLogger.debug(logTag, "createCallFromMemberEvent:onError: " + error);
                        request.getCallback().onError(error);
                        pendingCalls.removePendingCall(request);
                    }

                    @Override
                    public void onSuccess(NexmoCall call) {
                        DebugLogger.debug(logTag, "createCallFromMemberEvent:onSuccess()");
                        call.startMedia();
                        request.getCallback().onSuccess(call);
                        pendingCalls.removePendingCall(request);
                    }
                });
            }
        }
    }

    boolean shouldHandleJoin(MemberEvent event) {
        return pendingCalls.hasPendingCall(event.getClientReference())
                && isOwnJoin(event);
    }
}
