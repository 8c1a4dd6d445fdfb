/*
 * Moves a value from 0 toward a target over the system short animation time, using a decelerating
 * curve. The caller calls start once, then calls update on each frame and reads getCurrentValue
 * after each update. update returns false once the duration has passed and the value has been set
 * to the target. Timing uses elapsedRealtime, so wall-clock changes do not affect it.
 */
package com.evdabex.ecg.record;

import android.content.Context;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class TimedFloatAnimator {
    private final Interpolator interpolator = new DecelerateInterpolator();
    private final int duration;
    /**
     * Starts true, so update does nothing until start is called.
     */
    private boolean finished = true;
    private long startTime;
    private float currentValue;
    private float targetValue;

    public TimedFloatAnimator(Context context) {
        duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public boolean update() {
        if (finished) return false;
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - startTime;
        if (elapsed >= duration) {
            finished = true;
            currentValue = targetValue;
            return false;
        }
        // The curve is scaled from 0, not from the previous value. For example, with a 200 ms
        // duration and target 10, an update at 100 ms gives 1-(1-0.5)^2 = 0.75, so the value is
        // 7.5.
        currentValue = targetValue * interpolator.getInterpolation(elapsed * 1.f / duration);
        return true;
    }

    /**
     * Setting it true stops updates without snapping to the target. Setting it false resumes
     * timing from the old startTime.
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
    }


    public float getCurrentValue() {
        return currentValue;
    }

    /**
     * Restarting mid-animation drops the current value back to 0 instead of starting from it.
     */
    public void start(float targetValue) {
        startTime = SystemClock.elapsedRealtime();
        this.targetValue = targetValue;
        finished = false;
        // Reads 0 until the first update replaces it.
        currentValue = 0;
    }
}
