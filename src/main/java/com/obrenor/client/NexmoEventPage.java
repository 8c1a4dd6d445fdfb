/*
 * Pages through a NexmoConversation's events and converts each core event into its NexmoEvent
 * form. queryPage asks the shared API client for a page of the conversation's events by size,
 * event type, order and cursor, then wraps the converted result. fetchNextPage drives
 * EventPage.requestNextPage and turns a missing page into an empty-result error. Equality and
 * hashing depend only on the conversation, not on the page contents.
 */
package com.obrenor.client;

import com.obrenor.clientcore.model.PageResponse;
import com.obrenor.clientcore.model.events.Event;

import conversation.ApiCallback;
import conversation2.ConversationApiError;
import nexmo.Callback2;
import nexmo.NexmoApiError;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NexmoEventPage extends EventPage<NexmoEvent> {
    private final NexmoConversation conversation;

    public NexmoEventPage(PageResponse<NexmoEvent> eventPageResponse,
                          NexmoConversation conversation) {
        super(eventPageResponse);
        this.conversation = conversation;
    }

    /**
     * Builds a new page with the same size, cursor, event type and links, keeping only events that
     * convert to a known type. Null conversions and UNKNOWN types are dropped, so a page can hold
     * fewer events than its size, or none.
     */
    static PageResponse<NexmoEvent> convertEvents(PageResponse<Event> eventPageResponse, NexmoConversation conversation) {
        List<NexmoEvent> nexmoEvents = new ArrayList<>();

        for (Event coreEvent : eventPageResponse.getData()) {
            NexmoEvent nexmoEvent = conversation.toNexmoEvent(coreEvent);

            if (nexmoEvent != null && nexmoEvent.getEventType() != NexmoEventType.UNKNOWN) {
                nexmoEvents.add(nexmoEvent);
            }
        }

        return new PageResponse<>(
                eventPageResponse.getPageSize(),
                eventPageResponse.getCursor(),
                eventPageResponse.getEventType(),
                nexmoEvents,
                eventPageResponse.getLinks());
    }

    @Override
    void queryPage(String conversationId, Integer pageSize, NexmoPageOrder order, String cursor, String eventType, Callback2<EventPage<NexmoEvent>> callback) {
        // The request uses this page's own conversation id and passes no start or end sequence id,
        // only the size, event type, order and cursor given.
        NexmoClient.getInstance().getApiClient().getEvents(conversation.getId(), null, null, pageSize, eventType, order, cursor,
                new ApiCallback<PageResponse<Event>>() {
                    @Override
                    public void onError(ConversationApiError error) {
                        callback.onError(NexmoApiError.fromException(error));
                    }

                    @Override
                    public void onSuccess(PageResponse<Event> eventPageResponse) {
                        // A null response is reported as an empty-result error rather than as a
                        // success without a page.
                        if (eventPageResponse == null) {
                            callback.onError(NexmoApiError.fromException(ConversationApiError.emptyResult()));
                        } else {
                            callback.onSuccess(new NexmoEventPage(convertEvents(eventPageResponse, conversation), conversation));
                        }
                    }
                });
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof NexmoEventPage)) {
            return false;
        }

        NexmoEventPage rhs = (NexmoEventPage) obj;

        return this.conversation.equals(rhs.conversation);
    }

    /**
     * Adapts the generic callback to NexmoEventPage. requestNextPage reports success with null
     * when there is no next link; here that case, like a page without data, becomes an
     * empty-result error, so the end of the list and a missing page arrive as the same error, and
     * hasNextPage tells them apart beforehand.
     */
    public void fetchNextPage(Callback2<NexmoEventPage> callback) {
        super.requestNextPage(new Callback2<EventPage<NexmoEvent>>() {
            @Override
            public void onError(NexmoApiError error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(EventPage<NexmoEvent> nexmoEventEventPage) {
                if (nexmoEventEventPage == null || nexmoEventEventPage.getPage() == null) {
                    callback.onError(NexmoApiError.fromException(ConversationApiError.emptyResult()));
                } else {
                    // The page is wrapped again so that the result carries this page's
                    // conversation.
                    callback.onSuccess(new NexmoEventPage(nexmoEventEventPage.getPage(), conversation));
                }
            }
        });
    }

    @Override
    public int hashCode() {
        return Objects.hash(conversation);
    }
}
