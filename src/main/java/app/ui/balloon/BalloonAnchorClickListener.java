/*
 * Click listener that passes its balloon and the clicked view to a static Balloon helper.
 */
package app.ui.balloon;

import android.view.View;

import com.skydoves.balloon.Balloon;

public final class BalloonAnchorClickListener implements View.OnClickListener {
    public final Balloon balloon;

    /**
     * The trigger argument is not stored.
     */
    public BalloonAnchorClickListener(BalloonTrigger t, Balloon b) {
        this.balloon = b;
    }

    @Override
    public void onClick(View it) {
        Balloon.d(null, balloon, it);
    }
}
