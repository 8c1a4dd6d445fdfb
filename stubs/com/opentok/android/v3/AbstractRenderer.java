// Stand-in for the video SDK's native media layer (OpenTok v3, not served): the base of a video renderer,
// which shows its view; no frames arrive.
package com.opentok.android.v3;

import android.content.Context;
import android.view.View;

public abstract class AbstractRenderer {
    public AbstractRenderer(Context context) {
    }

    public abstract View getView();

    public abstract void onVideoEnabled(boolean enabled);

    protected abstract void onFrame(long frame, boolean mirrored);

    /** No frames arrive here, so there are none to hold back. */
    public void pause() {
    }

    public void resume() {
    }
}
