/*
 * Announces conversations that the current user has been added to by a member other than
 * themselves. Each member event that passes needsConversationFetch triggers a fetch of that
 * conversation's details through the client's API. A successful result is wrapped in a
 * NexmoConversation and passed to the client's notifyConversationCreated; a failed fetch is only
 * logged and nothing is announced.
 */
package com.obrenor.client;

import conversation.ApiCallback;
import conversation.MemberEventListener;
import conversation2.ConversationApiError;
import com.obrenor.clientcore.model.conversation.Conversation;
import com.obrenor.clientcore.model.events.MemberEvent;
import logging.DebugLogger;
import com.obrenor.clientcore.model.enums.MemberStatus;

public class ConversationFetchMemberListener implements MemberEventListener {
    private static final String logTag = ConversationFetchMemberListener.class.toString();

    /**
     * Passes only events that are for the current user, are not LEFT, were caused by another
     * member and carry no channel id. Example: memberId MEM-1 with fromMemberId MEM-2 passes; a
     * null fromMemberId also passes, because equals(null) is false.
     */
    private static boolean needsConversationFetch(MemberEvent event) {
        return event.getUser().getName().equalsIgnoreCase(NexmoClient.getInstance().getUser().getName()) &&
                event.getMemberState() != MemberStatus.LEFT &&
                !event.getMemberId().equals(event.getFromMemberId()) &&
                event.getChannelId() == null;
    }

    @Override
    public void onMemberEvent(final MemberEvent event) {
        DebugLogger.debug(logTag, "onMemberEvent: " + event);
        if (shouldFetchConversation(event)) {
            NexmoClient.getInstance().getApiClient().getConversationInfo(event.getConversationId(), new ApiCallback<Conversation>() {
                @Override
                public void onError(ConversationApiError error) {
                    DebugLogger.info(logTag, logTag + "getConversationInfo:onError() with: " + event.getConversationId());
                }

                @Override
                public void onSuccess(Conversation conversation) {
                    DebugLogger.info(logTag, logTag + "getConversationInfo:onSuccess() with: " + conversation.toString());
                    NexmoConversation nexmoConversation = new NexmoConversation(conversation);
                    NexmoClient.getInstance().notifyConversationCreated(nexmoConversation);
                }
            });
        }
    }

    boolean shouldFetchConversation(MemberEvent event) {
        return needsConversationFetch(event);
    }
}
