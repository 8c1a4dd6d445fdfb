package app.util2;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that hands each click to doClick, ignoring a second click on the same listener
 * that follows the previous one within MIN_CLICK_INTERVAL_MS (a double tap runs the action once).
 */
public abstract class ClickListener implements View.OnClickListener {
    public static final long MIN_CLICK_INTERVAL_MS = 1000;

    private long lastClickTime = -MIN_CLICK_INTERVAL_MS;

    public abstract void doClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        doClick(v);
    }
}
