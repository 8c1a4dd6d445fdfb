package com.evdabex.onboarding;

import player.PlayerEvents;

import android.view.animation.LinearInterpolator;

/**
 * Brings the video view back to full opacity over 400 ms, reversing the fade started on skip or
 * back.
 */
class PlaybackListener implements PlayerEvents.Listener {

    final Triangle6LeadManualActivity activity;

    PlaybackListener(Triangle6LeadManualActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // 3: ready to play
        if (playbackState == 3) {
            activity.videoPlayer.animate().alpha(1f).setDuration(400).setInterpolator(new LinearInterpolator());
        }
    }

}
