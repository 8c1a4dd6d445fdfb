package app.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Awaits completion of the [Task] without blocking a thread.
 *
 * This suspending function is cancellable.
 * If the [Job] of the current coroutine is cancelled or completed while this suspending function is waiting, this function
 * *abandons* this awaiting. The [CancellationException] thrown by the waiting coroutine is the cause for this completion.
 */
suspend fun <T> Task<T>.await(): T = awaitImpl(cancellationTokenSource = null)

/**
 * The token source is optional; when one is given, it is cancelled if the awaiting coroutine is
 * cancelled.
 */
private suspend fun <T> Task<T>.awaitImpl(cancellationTokenSource: CancellationTokenSource?): T {
    // Fast path
    if (isComplete) {
        // The exception is checked before isCanceled, so a failed task rethrows its own error
        // instead of reporting cancellation.
        val e = exception
        return if (e == null) {
            if (isCanceled) {
                throw CancellationException("Task $this was cancelled normally.")
            } else {
                result
            }
        } else {
            throw e
        }
    }

    // DirectExecutor runs the completion listener on whichever thread completes the task, with no
    // hop to another executor.
    return suspendCancellableCoroutine { cont ->
        addOnCompleteListener(DirectExecutor) { task ->
            val e = task.exception
            if (e == null) {
                // A cancelled task cancels the coroutine, matching the CancellationException
                // thrown on the fast path.
                if (task.isCanceled) cont.cancel() else cont.resume(task.result)
            } else {
                cont.resumeWithException(e)
            }
        }

        // Cancel the token source when the suspended coroutine is cancelled
        cancellationTokenSource?.let { cts -> cont.invokeOnCancellation { cts.cancel() } }
    }
}
