/*
 * Click listener that passes its balloon and the clicked view to a different static Balloon helper
 * than the anchor listener uses.
 */
package app.ui.balloon;

import android.view.View;

import com.skydoves.balloon.Balloon;

public final class BalloonShowClickListener implements View.OnClickListener {
    public final Balloon balloon;

    /**
     * The holder argument is not stored.
     */
    public BalloonShowClickListener(BalloonHolder h, Balloon b) {
        this.balloon = b;
    }

    @Override
    public void onClick(View it) {
        Balloon.i(null, balloon, it);
    }
}
