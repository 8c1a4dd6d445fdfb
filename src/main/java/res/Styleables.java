package res;

import com.evdabex.aliveecg.R;

/** Styleable ids read by ProgressTimer. */
public final class Styleables {
    public static int[] ProgressTimer = R.styleable.ProgressTimer;
    public static int ProgressTimer_progress = R.styleable.ProgressTimer_progress;
    public static int ProgressTimer_max = R.styleable.ProgressTimer_max;
    public static int ProgressTimer_circleColor = R.styleable.ProgressTimer_circleColor;
    public static int ProgressTimer_progressColor = R.styleable.ProgressTimer_progressColor;
    public static int ProgressTimer_shadowDrawable = R.styleable.ProgressTimer_shadowDrawable;
}
