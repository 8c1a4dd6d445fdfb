/*
 * Wraps one server page of events and lets callers walk forward page by page. Subclasses supply
 * queryPage, which makes the actual request; requestNextPage reuses the current page's size,
 * order, next cursor and event type, so the next page matches the current one.
 */
package com.obrenor.client;


import com.obrenor.clientcore.model.PageResponse;

import nexmo.Callback2;

public abstract class EventPage<T> {
    private final PageResponse<T> page;

    EventPage(PageResponse<T> page) {
        this.page = page;
    }

    abstract void queryPage(String conversationId, Integer pageSize, NexmoPageOrder order, String cursor, String eventType,
                            Callback2<EventPage<T>> callback);

    public PageResponse<T> getPage() {
        return page;
    }

    void requestNextPage(Callback2<EventPage<T>> callback) {
        if (hasNextPage()) {
            final String conversationId = NexmoClient.getInstance().getSession().getSessionId();

            queryPage(conversationId, page.getPageSize(), page.getOrder(), page.getNextCursor(), page.getEventType(), callback);
        } else {
            // With no next link there is nothing to request, so the callback gets success with
            // null rather than an error.
            callback.onSuccess(null);
        }
    }

    public boolean hasNextPage() {
        return page.getLinks().getNext() != null;
    }
}
