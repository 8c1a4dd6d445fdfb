/*
 * Owns the manual's ExoPlayer and the LiveData the activity watches, so playback state and
 * position outlive activity recreation. createPlayer builds a player over the raw-resource video
 * set by setMediaResource and restores the window, position and play-when-ready saved by the last
 * releasePlayer. When playback ends or fails, a player listener drops videoReady, shows the
 * controls and sets endedState. replay hides the controls, then either restarts the live player
 * from the top or builds a fresh one.
 */
package com.evdabex.onboarding;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSpec;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.RawRes;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evdabex.aliveecg.AliveECGApp;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import logging.Logger2;

import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.io.IOException;

public class TriangleManualViewModel extends ViewModel {

  final MutableLiveData<Boolean> videoReady = new MutableLiveData<>();

  final MutableLiveData<Boolean> controlsVisible = new MutableLiveData<>();
  /**
   * Has no initial value; it becomes true when playback ends or fails.
   */
  MutableLiveData<Boolean> endedState = new MutableLiveData<>();
  /**
   * Saved by releasePlayer and applied by the next createPlayer. For example, stopping at 12000 ms
   * gives resumePosition 12000, and the new player seeks there.
   */
  int resumeWindow = 0;
  long resumePosition= 0;
  boolean resumePlayWhenReady = true;
  ExoPlayer player;
  boolean fadeSupported = true;

  public TriangleManualViewModel() {
    videoReady.setValue(false);
    controlsVisible.setValue(true);

    System.out.println("Manufacturer : " + Build.MANUFACTURER);
    // The comparison with the literal is exact and case-sensitive; a match turns fadeSupported
    // off, and the activity then picks the landscape images.
    if (Build.MANUFACTURER.equals("motorola")) {
      fadeSupported = false;
    }
  }

  /**
   * Raw resource id of the video. It is 0 until setMediaResource is called and is read only when a
   * media source is built.
   */
  int mediaResId;

  private MediaSource buildMediaSource() {
    // Create a dataSource from a URI to a file in raw resources
    Uri uri = RawResourceDataSource.buildRawResourceUri(mediaResId);
    DataSpec dataSpec = new DataSpec(uri);

    final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(AliveECGApp.getAppContext());
    try {
      // Opening and closing once here prints a stack trace for a bad resource id; the exception is
      // swallowed and a source is still built.
      rawResourceDataSource.open(dataSpec);
      rawResourceDataSource.close();
    } catch (RawResourceDataSource.RawResourceDataSourceException e) {
      e.printStackTrace();
    }

    // The factory lambda hands back this same data source object for every request instead of
    // creating a new one.
    MediaSource source = new ProgressiveMediaSource.Factory(() -> rawResourceDataSource, new DefaultExtractorsFactory())
        .createMediaSource(MediaItem.fromUri(uri));
    // new Handler() binds to the calling thread's Looper, so this must run on a looper thread such
    // as the main thread; load errors are only logged.
    source.addEventListener(new Handler(), new MediaSourceEventListener() {
      @Override public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                                        MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        Logger2.error(error);
      }
    });
    return source;
  }


  public ExoPlayer createPlayer() {
    // Releasing first stores the outgoing player's position and settings, so the new player
    // resumes where the old one stopped.
    releasePlayer();
    player = new ExoPlayer.Builder(AliveECGApp.getAppContext(), new DefaultRenderersFactory(AliveECGApp.getAppContext()))
        .setTrackSelector(new DefaultTrackSelector(AliveECGApp.getAppContext())).setLoadControl(new DefaultLoadControl()).build();

    player.addListener(new Player.Listener() {
      @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
          case Player.STATE_ENDED:
            // Repeat is switched off again when playback ends, then the same three LiveData
            // updates follow as on an error.
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
            videoReady.setValue(false);
            controlsVisible.setValue(true);
            endedState.setValue(true);
            break;
        }
      }

      @Override public void onPlayerError(PlaybackException error) {
        Logger2.i(error, "Error attempting playback");
        videoReady.setValue(false);
        controlsVisible.setValue(true);
        endedState.setValue(true);
      }

    });

    // The saved settings are applied before prepare, and prepare(m, false, false) keeps this seek
    // instead of resetting position and state.
    player.setPlayWhenReady(resumePlayWhenReady);

    player.setRepeatMode(Player.REPEAT_MODE_OFF);
    player.seekTo(resumeWindow, resumePosition);

    MediaSource m = buildMediaSource();
    player.prepare(m, false, false);

    return player;
  }

  /**
   * With no player, this only sets videoReady to false. Otherwise it saves position, window and
   * play-when-ready, releases the player and nulls the field, so createPlayer and replay see null
   * afterwards.
   */
  void releasePlayer() {
    if (player != null) {
      resumePosition = player.getCurrentPosition();
      resumeWindow = player.getCurrentWindowIndex();
      resumePlayWhenReady = player.getPlayWhenReady();
      player.release();
      player = null;
    }
    videoReady.setValue(false);

  }

  /**
   * With a live player, playback restarts from 0 and plays. With none, createPlayer resumes from
   * the saved position and play-when-ready rather than from 0.
   */
  public void replay() {
    controlsVisible.setValue(false);

    if (player != null) {
      player.seekTo(0);
      player.setPlayWhenReady(true);
    } else {
      createPlayer();
    }
  }

  void setMediaResource(@RawRes int mediaResId) {
    this.mediaResId = mediaResId;
  }

  boolean isFadeSupported() {
    return fadeSupported;
  }
}
