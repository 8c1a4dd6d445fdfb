/*
 * Runs a subclass's work at most once, moving a shared AtomicInteger from 0 to a final value. The
 * states are 0 for not started, 1 for running, 2 for cancelled, 3 for succeeded and 4 for failed.
 */
package app.task;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background task.
 */
public abstract class BackgroundTask<T> implements Runnable {

    /**
     * Only the transitions out of 0 are guarded, so cancel and run race for that first change, and
     * exactly one of them wins.
     */
    protected final AtomicInteger state = new AtomicInteger(0);

    public void cancel() {
        // Cancelling works only before run starts, so onCancelled fires at most once and never
        // after doInBackground has begun.
        if (state.compareAndSet(0, 2)) {
            onCancelled();
        }
    }

    @Override
    public final void run() {
        // A second call to run, or a call after cancel, returns without invoking any callback.
        if (!state.compareAndSet(0, 1)) {
            return;
        }

        final T result;

        try {
            result = doInBackground();
        } catch (Exception e) {
            // On failure, only onError runs; onSuccess and onPostExecute are skipped.
            state.set(4);

            onError(e);

            return;
        }

        state.set(3);

        try {
            onSuccess(result);
        } finally {
            // onPostExecute still runs if onSuccess throws, and the exception then propagates from
            // run.
            onPostExecute(result);
        }
    }

    protected abstract T doInBackground() throws Exception;

    protected abstract void onSuccess(T data);

    protected abstract void onError(Exception error);

    protected abstract void onCancelled();

    protected abstract void onPostExecute(T data);

}
