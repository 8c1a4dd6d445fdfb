/*
 * Fades the manual activity's video view in once its player reports it is ready. It is the
 * counterpart of the 400 ms fade-out that the activity applies on skip and on back.
 */
package com.evdabex.onboarding;

import com.google.android.exoplayer2.Player;

import android.view.animation.LinearInterpolator;

class PlaybackListener implements Player.Listener {

    final Triangle6LeadManualActivity activity;

    PlaybackListener(Triangle6LeadManualActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // 3: ready to play
        if (playbackState == 3) {
            // This runs on every transition into the ready state, so repeated calls just replay
            // the same fade to full opacity.
            activity.videoPlayer.animate().alpha(1f).setDuration(400).setInterpolator(new LinearInterpolator());
        }
    }

}
