package work.timer

import androidx.work.RunnableScheduler
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncher
import java.util.concurrent.TimeUnit

class WorkTimer @JvmOverloads constructor(
    private val runnableScheduler: RunnableScheduler,
    private val launcher: WorkLauncher,
    // Defaults to 90 minutes.
    private val timeoutMs: Long = TimeUnit.MINUTES.toMillis(90)
) {
    /**
     * Guards the token map; the scheduler calls happen outside it.
     */
    private val lock = Any()
    // Pending timeout runnables, keyed by token.
    private val tokens = mutableMapOf<StartStopToken, Runnable>()

    /** Start the timer for this work token. */
    fun schedule(token: StartStopToken) {
        val r = Runnable {
            onTimeout(token)
        }
        // The entry is stored before scheduling, so a cancel that follows schedule always finds
        // the runnable.
        synchronized(lock) { tokens[token] = r }
        runnableScheduler.scheduleWithDelay(timeoutMs, r)
    }

    /** Stop the timer for this token. */
    fun cancel(token: StartStopToken) {
        // Null when the token was never scheduled or was already cancelled; then nothing is
        // cancelled.
        val r = synchronized(lock) { tokens.remove(token) }
        if (r != null) {
            runnableScheduler.cancel(r)
        }
    }

    private fun onTimeout(token: StartStopToken) {
        // The timeout elapsed: stop the work with reason code 3.
        launcher.stopWorkWithReason(token, 3)
    }
}
