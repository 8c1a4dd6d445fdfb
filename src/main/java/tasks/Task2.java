package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
Represents the result of an asynchronous operation.
 <p/>
Many methods are thread-safe.

@see TaskCompletionSource
 */
public class Task2<TResult> {
    public static final ExecutorService backgroundExecutor = TaskExecutors.getBackgroundExecutor();
    /**
     * continueWith uses this executor, so short continuation chains run inline on the completing
     * thread.
     */
    private static final Executor internalExecutor = TaskExecutors.getBoundedExecutor();
    public static final Executor defaultExecutor = AndroidExecutors.uiThreadExecutor();
    /**
     * Shared pre-completed tasks that forResult returns for null and Boolean values instead of
     * allocating new ones.
     */
    private static Task2<?> nullResult = new Task2<>(null);
    private static Task2<Boolean> trueResult = new Task2<>(Boolean.TRUE);
    private static Task2<Boolean> falseResult = new Task2<>(Boolean.FALSE);
    /**
     * Built through the boolean constructor, so it starts cancelled.
     */
    private static Task2<?> cancelledResult = new Task2<>(true);
    private boolean completed;
    private boolean cancelled;
    private TResult result;
    private Exception error;
    private boolean errorHandled;
    private CompletionHandler unobservedHandler;
    private final Object lock = new Object();
    /**
     * Drained and set to null on completion; additions must check completed under lock first.
     */
    private List<Continuation<TResult, Void>> continuations = new ArrayList<>();

    Task2() {
    }

    public static <TResult> Task2<TResult> callAsync(final Callable<TResult> callable, Executor executor) {
        return callAsyncCancellable(callable, executor, null);
    }

    /**
     * If the executor throws while accepting the runnable, the task faults with a TaskException
     * wrapping that exception. A CancellationException from the callable cancels the task instead
     * of faulting it.
     */
    public static <TResult> Task2<TResult> callAsyncCancellable(final Callable<TResult> callable, Executor executor, CancellationToken token) {
        final TaskCompletionSource<TResult> tcs = new TaskCompletionSource<>();
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        tcs.setResult(callable.call());
                    } catch (CancellationException e) {
                        tcs.setCancelled();
                    } catch (Exception e) {
                        tcs.setError(e);
                    }
                }
            });
        } catch (Exception e) {
            tcs.setError(new TaskException(e));
        }
        return tcs.getTask();
    }

    /**
     * Same outcome rules as callAsyncCancellable, applied to the continuation's result.
     */
    private static <TContinuationResult, TResult> void runContinuation(final TaskCompletionSource<TContinuationResult> tcs, final Continuation<TResult, TContinuationResult> continuation,
                                                                       final Task2<TResult> task, Executor executor, CancellationToken token) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        TContinuationResult result = continuation.then(task);
                        tcs.setResult(result);
                    } catch (CancellationException e) {
                        tcs.setCancelled();
                    } catch (Exception e) {
                        tcs.setError(e);
                    }
                }
            });
        } catch (Exception e) {
            tcs.setError(new TaskException(e));
        }
    }

    /**
     * Creates a faulted task.
     *
     * @param error The exception to fault the task with.
     * @return The faulted task.
     */
    public static <TResult> Task2<TResult> forError(Exception error) {
        TaskCompletionSource<TResult> tcs = new TaskCompletionSource<>();
        tcs.setError(error);
        return tcs.getTask();
    }

    /**
     * Creates a completed task with the given value.
     *
     * @param value The value to be stored in the returned task.
     * @return The completed task.
     */
    public static <TResult> Task2<TResult> forResult(TResult value) {
        // Null and Boolean values share instances, so callers can't rely on task identity for
        // them.
        if (value == null) {
            return (Task2<TResult>) nullResult;
        }

        if (value instanceof Boolean) {
            return (Boolean) value ? (Task2<TResult>) trueResult : (Task2<TResult>) falseResult;
        }

        TaskCompletionSource<TResult> tcs = new TaskCompletionSource<>();
        tcs.setResult(value);
        return tcs.getTask();
    }

    public static TaskMarker nullContinuation() {
        return null;
    }

    /**
     * Runs while holding lock, in registration order. With an inline executor the user
     * continuation also runs inside this lock.
     */
    private void runContinuations() {
        synchronized (lock) {
            for (Continuation<TResult, Void> continuation : continuations) {
                try {
                    continuation.then(Task2.this);
                } catch (RuntimeException e) {
                    // Unchecked exceptions pass through unchanged; checked ones are wrapped
                    // because this method declares none.
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            // A task completes once, and continueWithExecutor never adds to a completed task, so
            // the list isn't needed again.
            continuations = null;
        }
    }

    /**
     * Adds a continuation that will be scheduled on the internal executor, returning a new task.
     *
     * @param continuation The continuation to run when the task completes.
     * @return A new task that is completed when the continuation has finished running.
     */
    public <TContinuationResult> Task2<TContinuationResult> continueWith(Continuation<TResult, TContinuationResult> continuation) {
        return continueWithExecutor(continuation, internalExecutor, null);
    }

    /**
     * Adds a continuation to this task that will be scheduled using the executor,
     * returning a new task that completes after the continuation has finished running.
     *
     * @param continuation The continuation to run when the task completes.
     * @param executor     The executor to use when scheduling continuation.
     * @param token        The cancellation token; it is not checked.
     * @return A new task that is completed when the continuation has finished running.
     */
    public <TContinuationResult> Task2<TContinuationResult> continueWithExecutor(final Continuation<TResult, TContinuationResult> continuation, final Executor executor, final CancellationToken token) {
        boolean completed;
        final TaskCompletionSource<TContinuationResult> tcs = new TaskCompletionSource<>();

        // Reading completion and queuing under one lock means a continuation can't be added after
        // the list was drained and then never run.
        synchronized (lock) {
            completed = isCompleted();
            if (!completed) {
                continuations.add(new Continuation<TResult, Void>() {
                    @Override
                    public Void then(Task2<TResult> task) {
                        // The token is not forwarded on this deferred path.
                        runContinuation(tcs, continuation, task, executor, null);
                        return null;
                    }
                });
            }
        }

        if (completed) {
            // Already complete: schedule right away, outside the lock.
            runContinuation(tcs, continuation, this, executor, token);
        }
        return tcs.getTask();
    }

    public Exception getError() {
        // Reading the error marks it handled; trySetError checks that flag after its continuations
        // ran.
        synchronized (lock) {
            if (error != null) {
                errorHandled = true;
            }
            return error;
        }
    }

    public TResult getResult() {
        synchronized (lock) {
            return result;
        }
    }

    /**
     * Checks if this task was cancelled.
     *
     * @return {@code true} if this task was cancelled, {@code false} otherwise.
     */
    public boolean isCancelled() {
        synchronized (lock) {
            return cancelled;
        }
    }

    /**
     * Checks if this task is completed. A task is complete if it was cancelled,
     * faulted, or completed with a result.
     *
     * @return {@code true} if this task has completed, {@code false} otherwise.
     */
    public boolean isCompleted() {
        synchronized (lock) {
            return completed;
        }
    }

    /**
     * Checks if this task faulted. A task will fault if it throws an exception
     * during execution.
     *
     * @return {@code true} if this task faulted, {@code false} otherwise.
     */
    public boolean isFaulted() {
        synchronized (lock) {
            // Goes through getError, so checking for a fault also marks the error handled.
            return getError() != null;
        }
    }

    /**
     * Returns false and changes nothing once completed. Otherwise it wakes waiters on lock and
     * runs continuations before releasing it.
     */
    boolean trySetCancelled() {
        synchronized (lock) {
            if (completed) {
                return false;
            }
            completed = true;
            cancelled = true;
            lock.notifyAll();
            runContinuations();
        }
        return true;
    }

    boolean trySetError(Exception error) {
        synchronized (lock) {
            if (completed) {
                return false;
            }
            completed = true;
            this.error = error;
            // Reset before continuations run, so only reads made during runContinuations count as
            // handling.
            errorHandled = false;
            lock.notifyAll();
            runContinuations();
            if (!errorHandled) {
                nullContinuation();
            }
            return true;
        }
    }

    /**
     * A null result is accepted and completes the task like any other value.
     */
    boolean trySetResult(TResult result) {
        synchronized (lock) {
            if (completed) {
                return false;
            }
            completed = true;
            this.result = result;
            lock.notifyAll();
            runContinuations();
            return true;
        }
    }

    /**
     * Used for the shared static tasks. It completes at construction, so continuations is already
     * null afterwards.
     */
    private Task2(TResult result) {
        trySetResult(result);
    }

    private Task2(boolean cancelled) {
        if (cancelled) {
            trySetCancelled();
        } else {
            trySetResult(null);
        }
    }

    public interface TaskMarker {

    }
}
