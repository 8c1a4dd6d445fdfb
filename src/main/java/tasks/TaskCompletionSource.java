package tasks;

/**
 * Represents the source of a {@link Task2}. This class allows control over the task's life-cycle.
 * <p/>
 * Once a task has reached a terminal state (complete, faulted, or cancelled), it will remain
 * in that state.
 * <p/>
 * Many methods are thread-safe.
 * <p/>
 *
 * @see Task2
 */
public class TaskCompletionSource<TResult> {
    /**
     * Each source owns exactly one task for its lifetime; every setter forwards to it.
     */
    private final Task2<TResult> task = new Task2<>();

    public Task2<TResult> getTask() {
        return task;
    }

    /**
     * Completes the task by setting the task's state to Cancelled.
     * <p/>
     * If the task has already completed, been cancelled, or has faulted,
     * then an IllegalStateException will be thrown.
     * <p/>
     */
    public void setCancelled() {
        // The strict setters throw IllegalStateException once the task is terminal; the try
        // variants return false instead.
        if (!trySetCancelled()) {
            throw new IllegalStateException("Cannot cancel a completed task.");
        }
    }

    public void setError(Exception error) {
        if (!trySetError(error)) {
            throw new IllegalStateException("Cannot set the error on a completed task.");
        }
    }

    /**
     * Null is accepted as a result.
     */
    public void setResult(TResult result) {
        if (!trySetResult(result)) {
            throw new IllegalStateException("Cannot set the result of a completed task.");
        }
    }

    /**
     * Attempts to transition the underlying Task to the Cancelled state. If the Task has already
     * been cancelled, or has reached some other terminal state, the state transition will not
     * occur, and this method returns false.
     * <p/>
     *
     * @return true if the transition to the Cancelled was successful.
     */
    public boolean trySetCancelled() {
        return task.trySetCancelled();
    }

    public boolean trySetError(Exception error) {
        return task.trySetError(error);
    }

    public boolean trySetResult(TResult result) {
        return task.trySetResult(result);
    }
}
