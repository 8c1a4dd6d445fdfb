/*
 * Fades the manual activity's video view back in when the player it listens to reaches the ready
 * state, undoing the fade-out that Back and Next start.
 */
package com.evdabex.onboarding;

import com.google.android.exoplayer2.Player;

import android.view.animation.LinearInterpolator;

class PlaybackFadeListener implements Player.Listener{

  final TriangleManualActivity activity;

  PlaybackFadeListener(TriangleManualActivity activity) {
    this.activity = activity;
  }

  @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    switch (playbackState) {
      case Player.STATE_READY:
        // This reads the activity's playerView field directly. animate() begins on the next frame
        // and takes alpha from its current value to 1 over 400 ms at a constant speed.
        activity.playerView.animate()
            .alpha(1f)
            .setDuration(400)
            .setInterpolator(new LinearInterpolator());
        break;
      default:
        break;
    }

  }
}
