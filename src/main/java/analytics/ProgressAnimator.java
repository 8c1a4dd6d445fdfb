/*
 * Eases a value toward a target over the platform's short animation time. start records the clock
 * and target, then the caller polls advance each frame and reads getCurrentValue. advance returns
 * true while running and false once the value has reached the target or the animator is marked
 * finished.
 */
package analytics;

import android.content.Context;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class ProgressAnimator {

    private final Interpolator interpolator = new DecelerateInterpolator();

    private final int duration;

    /**
     * Starts true, so advance does nothing until start is called.
     */
    private boolean finished = true;

    private float targetValue, currentValue;

    private long startTime;

    public ProgressAnimator(Context context) {
        duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public boolean advance() {
        if (finished) {
            return false;
        }

        long elapsed = SystemClock.elapsedRealtime() - startTime;

        if (elapsed >= duration) {
            finished = true;
            currentValue = targetValue;
            return false;
        } else {
            // Example: duration 200 ms, target 80 and 100 ms elapsed give fraction 0.5, eased by
            // the decelerate curve to 0.75, so the value is 60.
            currentValue = targetValue * interpolator.getInterpolation(elapsed * 1f / duration);
            return true;
        }
    }

    public void setFinished(boolean finished) {
        // Setting true stops advance without snapping the value to the target.
        this.finished = finished;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public void start(float target) {
        startTime = SystemClock.elapsedRealtime();
        targetValue = target;
        finished = false;
        currentValue = 1;
    }
}
