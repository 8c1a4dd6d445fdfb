/*
 * Popup dismiss listener that hands its balloon to a static Balloon helper, with null as the
 * second argument.
 */
package app.ui.balloon;

import android.widget.PopupWindow;

import com.skydoves.balloon.Balloon;

public final class BalloonDismissListener implements PopupWindow.OnDismissListener {
    public final Balloon balloon;

    /**
     * The dismisser argument is not stored.
     */
    public BalloonDismissListener(Balloon b, BalloonDismisser d) {
        this.balloon = b;
    }


    @Override
    public void onDismiss() {
        Balloon.c(balloon, null);

    }
}
