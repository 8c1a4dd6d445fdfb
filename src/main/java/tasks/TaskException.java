package tasks;

/**
 * Wraps an exception thrown while handing a task to its executor, so a failing executor can be
 * told apart from a failing task.
 */
public class TaskException extends RuntimeException {
    public TaskException(Exception e) {
        super("An exception was thrown by an Executor", e);
    }
}
