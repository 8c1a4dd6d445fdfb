/*
 * Adapts a FutureTask to the RunnableFuture and ScheduledFuture interfaces. Every supported method
 * forwards to the wrapped task, so the task's own rules apply: run executes the work at most once,
 * get blocks until it completes, and cancel before run stops the work from starting. The
 * delay-related methods throw UnsupportedOperationException, so instances cannot be ordered or
 * timed like real scheduled futures.
 */
package app.task;

import android.os.Handler;

import androidx.annotation.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Handler future task.
 */
public class HandlerFuture<V> implements RunnableFuture<V>, ScheduledFuture<V> {

    private final FutureTask<V> futureTask;

    private final Handler handler;

    public HandlerFuture(Handler handler, Callable<V> callable) {
        this.handler = handler;
        futureTask = new FutureTask<>(callable);
    }

    public HandlerFuture(Handler handler, Runnable runnable, V result) {
        this.handler = handler;
        // On success, get returns the given result, since the Runnable itself produces no value.
        futureTask = new FutureTask<>(runnable, result);
    }

    @Override
    public int compareTo(Delayed other) {
        // Sorting these futures or placing them in a DelayQueue fails here.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Once cancelled, a later run does nothing, and get throws CancellationException.
        return futureTask.cancel(mayInterruptIfRunning);
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        // If the callable threw, the exception is wrapped in an ExecutionException.
        return futureTask.get();
    }

    @Override
    public V get(long timeout, @Nullable TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return futureTask.get(timeout, unit);
    }

    @Override
    public long getDelay(@Nullable TimeUnit unit) {
        // Any caller that asks for the remaining delay gets this exception instead of a value.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isCancelled() {
        return futureTask.isCancelled();
    }

    @Override
    public boolean isDone() {
        return futureTask.isDone();
    }

    @Override
    public void run() {
        // FutureTask ignores calls after the first run or after cancellation, so repeated posting
        // does not repeat the work.
        futureTask.run();
    }

}
