/*
 * Executor task that only lowers the synchronizer's pending count after a failed gap query, so
 * processing can resume.
 */
package com.obrenor.client;

class PendingDecrementTask implements Runnable {
    final EventQueryCallback callback;

    PendingDecrementTask(EventQueryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.synchronizer.decrementPendingCount();
    }
}
