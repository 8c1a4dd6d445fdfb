/*
 * Education screen that loops a bundled raw video in a PlayerView with a caption. onStart builds
 * the ExoPlayer and binds it to the view. The player is released in onPause at SDK 23 and below,
 * where onResume rebuilds it, or in onStop above 23. releasePlayer saves window, position and
 * play-when-ready, and initializePlayer restores them before preparing the media source that
 * createMediaSource builds over the raw resource. Creating the view also clears videoReady on the
 * activity-scoped TriangleManualViewModel.
 */
package com.evdabex.onboarding;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.util.Util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import java.io.IOException;

import com.evdabex.telekardia.utils.AppUtils;

import logging.Logger2;

import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

public class EducationSingleLeadEkg extends Fragment {

  TextView captionView;

  ExoPlayer player;

  PlayerView playerView;

  /**
   * Playback state saved by releasePlayer and restored by initializePlayer; the starting values
   * mean the first window, position 0 and play when ready.
   */
  int resumeWindowIndex = 0;

  long resumePosition = 0L;

  boolean resumePlayWhenReady = true;

  TriangleManualViewModel viewModel;

  /**
   * Opens the raw resource only to obtain its URI, builds a progressive source from it, then
   * closes it again; the source's later loads go through that same data source object. An open
   * failure is printed and execution continues.
   */
  private MediaSource createMediaSource () {
    DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(StringResourceIds.singleLeadEkgVideo));
    final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(requireContext());
    try {
      rawResourceDataSource.open(dataSpec);
    } catch (RawResourceDataSource.RawResourceDataSourceException e) {
      e.printStackTrace();
    }
    // The factory lambda hands back this same data source on every call instead of
    // a new one.
    MediaSource source = new ProgressiveMediaSource.Factory(() -> asDataSource(rawResourceDataSource), new DefaultExtractorsFactory())
        .createMediaSource(MediaItem.fromUri(rawResourceDataSource.getUri()));
    try {
      rawResourceDataSource.close();
    } catch (RawResourceDataSource.RawResourceDataSourceException e) {
      e.printStackTrace();
    }
    // new Handler() uses the calling thread's Looper, here the main thread from the lifecycle
    // callbacks, so load errors are logged there.
    source.addEventListener(new Handler(), new MediaSourceEventListener() {
      @Override public void onLoadError (int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                                         MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        logPlaybackError(error);
      }
    });
    return source;
  }

  private static DataSource asDataSource (RawResourceDataSource rawResourceDataSource) {
    return rawResourceDataSource;
  }

  private static void logPlaybackError (IOException error) {
    Logger2.error(error);
  }

  @Override
  public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(LayoutIds2.educationSingleLeadEkg, container, false);
    playerView = view.findViewById(ResourceIds.playerView);

    // Caption
    captionView = view.findViewById(ResourceIds.captionText);
    AppUtils.setText(captionView, StringResources.singleLeadEkgCaption);

    return view;
  }

  @Override
  public void onPause() {
    super.onPause();

    // At SDK_INT 23 and below the player is released here; above 23 onStop does it. The two tests
    // never both match.
    if (Util.SDK_INT <= 23) {
      releasePlayer();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Rebuilds the player dropped in onPause. The null check skips the first resume, because
    // onStart has already built one.
    if (Util.SDK_INT <= 23 && player == null) {
      initializePlayer();
      playerView.setPlayer(player);
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // Configure player view (not controllable).
    playerView.setUseController(false);
    playerView.setResizeMode(3);

    // onStart runs before onResume, so a player is built here each time the fragment starts, on
    // every SDK level.
    initializePlayer();
    playerView.setPlayer(player);

    player.addListener(new Player.Listener() {
      @Override public void onPlayerStateChanged (boolean playWhenReady, int playbackState) {
        // ViewPropertyAnimator starts by itself on the next frame, so no start() call is needed.
        if (playbackState == 3) {
          // Fade the player view in once the media is ready.
          playerView.animate()
                    .alpha(1.0f)
                    .setDuration(400)
                    .setInterpolator(new LinearInterpolator());
        }
      }
    });
  }

  @Override
  public void onStop() {
    super.onStop();
    if (Util.SDK_INT > 23) {
      releasePlayer();
    }
  }

  @Override public void onViewCreated (View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Hook up to the view model.
    viewModel = new ViewModelProvider(requireActivity()).get(TriangleManualViewModel.class);
    // Clears the flag that EducationSingleLead002 and 003 set to true on the same activity-scoped
    // view model when they show their media.
    viewModel.videoReady.setValue(false);
  }

  public void initializePlayer () {
    Context context = requireContext();

    // Instantiate the audio/video components.
    DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);

    DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
    DefaultLoadControl loadControl = new DefaultLoadControl();

    // Instantiate player.
    player = new ExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

    // Restore the saved playback state.
    player.setPlayWhenReady(resumePlayWhenReady);
    // On first run this is window 0, position 0; after a release it is where playback stopped.
    player.seekTo(resumeWindowIndex, resumePosition);

    // Loop forever.
    player.setRepeatMode(2);

    // Create and set the media source.
    MediaSource mediaSource = createMediaSource();
    // resetPosition and resetState are both false, so the seek above survives prepare.
    player.prepare(mediaSource, false, false);
  }

  public void releasePlayer () {
    // The null check lets this run when no player exists. Clearing the field afterwards is what
    // onResume's null test relies on.
    if (player != null) {
      // Remember the playback state so it can be resumed later.
      resumePosition = player.getCurrentPosition();
      resumeWindowIndex = player.getCurrentWindowIndex();
      resumePlayWhenReady = player.getPlayWhenReady();

      player.release();
      player = null;
    }
  }
}
