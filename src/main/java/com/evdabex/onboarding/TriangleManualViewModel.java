package com.evdabex.onboarding;

import upstream.DataSpec;

import playback.DefaultLoadControl;
import playback.DefaultRenderersFactory;
import playback.ExoPlaybackException;
import playback.ExoPlayerFactory;
import playback.Player;
import playback.SimpleExoPlayer;

import extractor.DefaultExtractorsFactory;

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

import source.ExtractorMediaSource;
import source.MediaSource;

/**
 * Owns the player and its resume point across activity recreation. The activity observes
 * videoReady and controlsVisible.
 */
public class TriangleManualViewModel extends ViewModel {

  final MutableLiveData<Boolean> videoReady = new MutableLiveData<>();

  final MutableLiveData<Boolean> controlsVisible = new MutableLiveData<>();
  MutableLiveData<Boolean> endedState = new MutableLiveData<>();
  int resumeWindow = 0;
  long resumePosition= 0;
  boolean resumePlayWhenReady = true;
  SimpleExoPlayer player;
  /**
   * Exact, case-sensitive match on "motorola" turns this off. The activity then uses landscape
   * image variants.
   */
  boolean fadeSupported = true;

  public TriangleManualViewModel() {
    videoReady.p(false);
    controlsVisible.p(true);

    System.out.println("Manufacturer : " + Build.MANUFACTURER);
    if (Build.MANUFACTURER.equals("motorola")) {
      fadeSupported = false;
    }
  }

  int mediaResId;

  private MediaSource buildMediaSource() {
    // Create a dataSource from a URI to a file in raw resources
    Uri uri = RawResourceDataSource.buildRawResourceUri(mediaResId);
    DataSpec dataSpec = new DataSpec(uri);

    // An open failure is only printed. The media source is still built on this data source.
    final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(AliveECGApp.getAppContext());
    try {
      rawResourceDataSource.g(dataSpec);
    } catch (RawResourceDataSource.RawResourceDataSourceException e) {
      e.printStackTrace();
    }

    return new ExtractorMediaSource(rawResourceDataSource.o(), () -> rawResourceDataSource,
        new DefaultExtractorsFactory(), new Handler(), error -> Logger2.h(error));
  }


  /**
   * Releases any current player first, which saves its position, so a rebuilt player resumes at
   * the saved window, position and play state.
   */
  public SimpleExoPlayer createPlayer() {
    releasePlayer();
    player = ExoPlayerFactory.c(AliveECGApp.getAppContext(), new DefaultRenderersFactory(AliveECGApp.getAppContext()), new DefaultTrackSelector(), new DefaultLoadControl());

    player.p(new Player.EventListener() {
      @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
          // Ending and errors take the same path: video marked not ready, controls shown,
          // endedState set.
          case Player.STATE_ENDED:
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
            videoReady.p(false);
            controlsVisible.p(true);
            endedState.p(true);
            break;
        }
      }

      @Override public void onPlayerError(ExoPlaybackException error) {
        Logger2.i(error, "Error attempting playback");
        videoReady.p(false);
        controlsVisible.p(true);
        endedState.p(true);
      }

    });

    player.n(resumePlayWhenReady);

    player.P0(1);
    player.F(resumeWindow, resumePosition);

    MediaSource m = buildMediaSource();
    player.I0(m, true, false);

    return player;
  }

  /**
   * Saves the resume point before releasing. videoReady goes false even when no player exists.
   */
  void releasePlayer() {
    if (player != null) {
      resumePosition = player.U();
      resumeWindow = player.l();
      resumePlayWhenReady = player.G();
      player.J0();
      player = null;
    }
    videoReady.p(false);

  }

  /**
   * With a live player this restarts from 0. Otherwise a new player starts from the saved resume
   * point.
   */
  public void replay() {
    controlsVisible.p(false);

    if (player != null) {
      player.X(0);
      player.n(true);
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
