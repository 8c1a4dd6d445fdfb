/*
 * Drops repeat clicks before calling the subclass's onDebouncedClick: a second click on the same
 * view id within 1000 ms is ignored, and once a click gets through, others are ignored until the
 * main looper runs the re-enable runnable. The state is in the companion, so all instances share
 * it.
 */
package app.dialog

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View

abstract class DebouncedClickListener : View.OnClickListener {
    companion object {
        private var lastClickViewId: Int = -1
        private var lastClickTime = 0L
        private val handler = Handler(Looper.getMainLooper())
        private var clickEnabled = true

        private val enableClickRunnable = Runnable {
            clickEnabled = true
        }

    }

    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000 && lastClickViewId == v.id) {
            // Too frequent click, ignore it
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        if (clickEnabled) {
            clickEnabled = false
            // Re-enabling is posted, not done inline, so any click handled before the queued
            // runnable runs is dropped.
            handler.post(enableClickRunnable)
            onDebouncedClick(v)
            lastClickViewId = v.id
        }
    }

    abstract fun onDebouncedClick(view: View)
}
