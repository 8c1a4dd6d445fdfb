/*
 * Owns the ExoPlayer for the manual screen and the LiveData flags the activity observes.
 * preparePlayer builds a player for the raw resource given through setResourceId. It restores the
 * window, position and play-when-ready state that releasePlayer saved, so playback resumes where
 * it stopped. When playback ends or fails, the flags switch to not ready with the overlay shown.
 * replay either restarts the live player or, if none exists, sets playerReady so the activity
 * builds a new one from position zero.
 */
package com.evdabex.onboarding;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import android.os.Build;
import android.os.Handler;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evdabex.aliveecg.AliveECGApp;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import java.io.IOException;

import logging.Logger2;

public class Triangle6LeadManualViewModel extends ViewModel {

    ExoPlayer player;
    /**
     * playerReady starts false and overlayVisible starts true; the activity only builds a player
     * once playerReady becomes true.
     */
    final MutableLiveData<Boolean> playerReady = new MutableLiveData<>();
    final MutableLiveData<Boolean> overlayVisible = new MutableLiveData<>();
    MutableLiveData<Boolean> playbackEnded = new MutableLiveData<>();

    /**
     * These are saved by releasePlayer and applied by the next preparePlayer, which lets playback
     * resume after the player is torn down.
     */
    int windowIndex = 0;
    long position = 0;
    boolean playWhenReady = true;

    int resourceId;
    boolean highQualityEnabled = true;

    public Triangle6LeadManualViewModel() {
        playerReady.setValue(false);
        overlayVisible.setValue(true);

        System.out.println("Manufacturer : " + Build.MANUFACTURER);
        // For this manufacturer string, the activity shows the lower-quality step images instead.
        if (Build.MANUFACTURER.equals("motorola")) {
            highQualityEnabled = false;
        }
    }

    private MediaSource createMediaSource() {

        // resourceId must be set before preparePlayer, because this URI points at that raw
        // resource.
        DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(resourceId));
        final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(AliveECGApp.getAppContext());
        try {
            // Opening once checks that the resource can be read; a failure is only printed, and
            // preparation carries on.
            rawResourceDataSource.open(dataSpec);
            rawResourceDataSource.close();
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }

        // The factory lambda hands back the same RawResourceDataSource instance on every call
        // instead of creating a new one.
        MediaSource source = new ProgressiveMediaSource.Factory(()->asDataSource(rawResourceDataSource),
                new DefaultExtractorsFactory())
                .createMediaSource(MediaItem.fromUri(dataSpec.uri));
        // new Handler() binds to the calling thread's looper, so load errors arrive on the thread
        // that called preparePlayer.
        source.addEventListener(new Handler(), new MediaSourceEventListener() {
            @Override
            public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                                    MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
                logError(error);
            }
        });
        return source;
    }

    private static DataSource asDataSource(RawResourceDataSource rawResourceDataSource) {
        return rawResourceDataSource;
    }

    private static void logError(IOException ex) {
        Logger2.logException(ex);
    }

    public ExoPlayer preparePlayer() {

        // Releasing first saves the position of any current player and keeps only one player
        // alive.
        releasePlayer();

        player = new ExoPlayer.Builder(AliveECGApp.getAppContext(),
                new DefaultRenderersFactory(AliveECGApp.getAppContext()))
                .setTrackSelector(new DefaultTrackSelector(AliveECGApp.getAppContext()))
                .setLoadControl(new DefaultLoadControl()).build();


        player.addListener(new Player.Listener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // 4: playback ended
                if (playbackState == 4) {
                    // A false playerReady leaves the activity's observer idle, while a true
                    // overlayVisible brings the footer back.
                    playerReady.setValue(false);
                    overlayVisible.setValue(true);
                    playbackEnded.setValue(true);

                }

            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // After logging, an error is handled exactly like the end of playback.
                Logger2.logError(error, "Error attempting playback");
                playerReady.setValue(false);
                overlayVisible.setValue(true);
                playbackEnded.setValue(true);
            }

        });

        player.setPlayWhenReady(playWhenReady);
        // 0: do not repeat
        player.setRepeatMode(0);
        // Both saved values start at 0, so the first player begins at the start of the media.
        player.seekTo(windowIndex, position);

        MediaSource mediaSource = createMediaSource();        // start the player.
        // resetPosition and resetState are false, so the seek above is kept when the source is
        // prepared.
        player.prepare(mediaSource, false, false);

        return player;

    }

    void releasePlayer() {
        if (player != null) {
            // State is captured before release(), while the player can still be queried.
            position = player.getCurrentPosition();
            windowIndex = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }

        // playerReady is cleared even when no player existed.
        playerReady.setValue(false);
    }

    /**
     * After releasePlayer, player is null; the activity then builds a new one from the start.
     */
    public void replay() {

        overlayVisible.setValue(false);
        if (player == null) {
            // Only position is reset; windowIndex keeps its saved value. Setting playerReady to
            // true makes the activity's observer call preparePlayer, which seeks to the reset
            // position.
            position = 0;
            playerReady.setValue(true);
            return;
        }
        // With a live player, a seek to 0 and play are enough: no new player is built and
        // playerReady is left untouched.
        player.seekTo(0);
        player.setPlayWhenReady(true);

    }

    void setResourceId(int id) {
        this.resourceId = id;
    }


    boolean isHighQualityEnabled() {    return highQualityEnabled; }
}
