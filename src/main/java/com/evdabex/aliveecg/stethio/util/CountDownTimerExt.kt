/*
 * Wraps Android's CountDownTimer so a countdown can be paused and later continued by starting a
 * new timer from the last recorded remaining time. Subclasses receive each tick and the finish
 * through the two abstract callbacks.
 */
package com.evdabex.aliveecg.stethio.util

import android.os.CountDownTimer

abstract class CountDownTimerExt(private val millisInFuture: Long, private val interval:Long) {
    private var remainingTime: Long = millisInFuture
    private var isTimerRunning: Boolean = true
    private var countDownTimer: CountDownTimer? = null

    @Synchronized
    fun start() {

        // Once pause has cleared the flag, start does nothing until resume or restart sets it
        // again.
        if(isTimerRunning) {
            object : CountDownTimer(remainingTime, interval) {

                override fun onFinish() {
                    onTimerFinish()
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Remaining time is only saved on ticks, so with 10000 ms and a 1000 ms
                    // interval, pausing 2500 ms in resumes from about 8000 ms.
                    remainingTime = millisUntilFinished
                    onTimerTick(millisUntilFinished)
                }

            }.start().also {
                this.countDownTimer = it
            }
        }
    }

    @Synchronized
    fun resume() {
        isTimerRunning = true
        start()
    }

    @Synchronized
    fun cancel() {
        if(isTimerRunning)  countDownTimer?.cancel()
    }

    @Synchronized
    fun pause() {
        if(isTimerRunning)   countDownTimer?.cancel()
        isTimerRunning = false
    }

    @Synchronized
    fun restart() {
        countDownTimer?.cancel()
        // Restart counts the full original duration again, whatever time was saved.
        remainingTime = millisInFuture
        isTimerRunning = true
        start()
    }

    abstract fun onTimerTick(millisUntilFinished: Long)
    abstract fun onTimerFinish()
}
