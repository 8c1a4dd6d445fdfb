/*
 * Rate-limits clicks for subclasses: onClick drops any click that comes within 1000 ms of the last
 * accepted one and passes the others to onDebouncedClick. All state lives in the companion, so the
 * window is shared by every instance, and a click on one view blocks clicks on all others for that
 * second.
 */
package sdk.ekg.repository

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import logging.Logger2

/**
 * Gives a rate-limit on clicks
 * Used so no rapid rate of clicking takes place
 */
abstract class DebouncedClickListener : View.OnClickListener {
    abstract fun onDebouncedClick(v: View)

    override fun onClick(v: View) {
        val elapsedTime = SystemClock.elapsedRealtime() - lastClickTime
        if (elapsedTime < DEBOUNCE_TIME_ELAPSED_MS) {
            Logger2.logger.debug("DebouncingOnClick blocked")
            return
        }

        lastClickTime = SystemClock.elapsedRealtime()
        // clickEnabled is cleared here and set again only when the runnable posted to the main
        // looper runs, so a second click handled before that runs is dropped.
        if (clickEnabled) {
            clickEnabled = false
            mainHandler.post(enableClicksRunnable)
            onDebouncedClick(v)
        }
    }

    companion object {
        private var lastClickTime: Long = 0
        const val DEBOUNCE_TIME_ELAPSED_MS = 1000
        private val mainHandler = Handler(Looper.getMainLooper())
        private var clickEnabled = true
        private val enableClicksRunnable = Runnable { enableClicks() }
        private fun enableClicks() {
            clickEnabled = true
        }
    }
}
