package tasks;

/**
Provides a mechanism for running code after a {@link Task2} completes.

@see Task2
 */
public interface Continuation<TTaskResult, TContinuationResult> {
    /**
     * Called with the completed antecedent. A CancellationException cancels the derived task; any
     * other exception faults it.
     */
    TContinuationResult then(Task2<TTaskResult> task) throws Exception;
}
