/*
 * Receives the result of a gap-filling event query started by EventSynchronizer and passes the
 * work back to the synchronizer's single-thread executor. Success queues a QueryResultTask that
 * merges the page and releases the pending count. Other errors queue a PendingDecrementTask, so
 * processing resumes without the missing events.
 */
package com.obrenor.client;

import com.obrenor.clientcore.model.PageResponse;
import com.obrenor.clientcore.model.events.Event;

import conversation.ApiCallback;
import conversation2.ConversationApiError;

import logging.DebugLogger;

class EventQueryCallback extends ApiCallback<PageResponse<Event>> {

    final EventSynchronizer synchronizer;
    /**
     * Upper sequence id of the query, recorded as the highest queried id once the query succeeds.
     */
    final Integer queryEnd;

    EventQueryCallback(EventSynchronizer synchronizer, Integer queryEnd) {
        this.synchronizer = synchronizer;
        this.queryEnd = queryEnd;
    }

    @Override
    public void onError(ConversationApiError error) {
        DebugLogger.error(synchronizer.logTag, "queryEventsFromServerUpToEndId - Failed querying for events. Error: type: " + error.getType() + ", message " + error.getMessage());
        // A not-found error never lowers the pending count, so the synchronizer's queue stays
        // blocked and only the listener is told.
        if (error.getMessage() != null && error.getMessage().contains("conversation:error:not-found")) {
            DebugLogger.error(synchronizer.logTag, "Conversation not found, stopping sync");
            if (synchronizer.notFoundListener != null) {
                synchronizer.notFoundListener.onConversationNotFound();
            }
        } else {
            synchronizer.executor.execute(new PendingDecrementTask(this));
        }
    }

    @Override
    public void onSuccess(PageResponse<Event> pageResponse) {
        synchronizer.executor.execute(new QueryResultTask(this, pageResponse));
    }
}
