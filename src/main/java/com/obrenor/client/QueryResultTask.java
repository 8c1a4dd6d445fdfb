/*
 * Executor task that applies a successful gap query. It merges the page's events ahead of the
 * queue, records the query end as the highest queried id, then lowers the pending count, in that
 * order, so the merged events are in place before processing resumes.
 */
package com.obrenor.client;

import com.obrenor.clientcore.model.PageResponse;
import com.obrenor.clientcore.model.events.Event;

class QueryResultTask implements Runnable {
    final EventQueryCallback callback;
    final PageResponse<Event> page;

    QueryResultTask(EventQueryCallback callback, PageResponse<Event> page) {
        this.callback = callback;
        this.page = page;
    }

    @Override
    public void run() {
        callback.synchronizer.handleEventsFromQuery(page.getData());
        this.callback.synchronizer.updateHighestQueried(this.callback.queryEnd);
        this.callback.synchronizer.decrementPendingCount();
    }
}
