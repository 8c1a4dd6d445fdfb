/*
 * Screen that fetches an ECG's audio URL from the web service and streams it with ExoPlayer, with
 * a play/pause button, a progress bar and the elapsed time. When the activity is created,
 * togglePlayback starts an AudioUrlTask. That task's onPostExecute builds and prepares the player
 * on the main thread and starts playback. A Handler created in onCreate carries media-source
 * events and a progress Runnable that repeats every 500 ms between onResume and onPause. onPause
 * releases the player and cancels any load, so the next play tap fetches the URL again.
 */
package app.audio2;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import logging.Logger2;

import app.webapp.WebAppService;

/**
 * Plays ECG audio clips.
 */
public class AudioPlayerFragment extends Fragment implements Player.Listener, MediaSourceEventListener {
    /**
     * Formats milliseconds as minutes and seconds. The m field counts minutes within the hour, so
     * 75000 ms shows as 1:15.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("m:ss", Locale.US);
    private Handler handler;
    private String publicId;
    private ExoPlayer player;
    private ProgressBar progressBar;
    private TextView timeView;
    private ImageButton playButton;
    /**
     * Non-null while a URL fetch is in flight; togglePlayback checks it so that repeated taps
     * start only one fetch.
     */
    private AudioUrlTask loadTask;
    
    /**
     * With a player, flips playWhenReady and swaps the icon to match. Without one, starts a URL
     * fetch unless one is already running, in which case the tap does nothing.
     */
    private void togglePlayback() {
        if(player != null) {
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
                playButton.setImageResource(DrawableResources.ic_play);
            } else {
                player.setPlayWhenReady(true);
                playButton.setImageResource(DrawableResources.ic_pause);
            }
        } else if (loadTask == null) {
            loadTask = new AudioUrlTask(this);
            loadTask.execute(publicId);
        }
    }
    
    /**
     * Static factory for creating a fragment by public ID.
     *
     * @param ecgPublicId ECG public ID
     * @return The newly created fragment with ECG public ID as an argument
     */
    public static AudioPlayerFragment newInstance(String ecgPublicId) {
        AudioPlayerFragment f = new AudioPlayerFragment();
        Bundle args = new Bundle();
        // onCreate reads the ID back under this same key.
        args.putString("ecg_public_id", ecgPublicId);
        f.setArguments(args);
        return f;
    }
    
    /**
     * Bound to the root view in onCreateView; a click pops this fragment from the parent fragment
     * manager's back stack.
     */
    private void onBackClick(View v) {
        popBackStack();
    }
    
    private void onPlayClick(View v) {
        togglePlayback();
    }
    
    private void showError() {
        // The activity can be gone when a load result arrives late, so the toast is shown only
        // while the fragment is attached.
        final FragmentActivity activity = getActivity();
        if(activity != null) {
            Toast.makeText(activity, StringResources.audio_load_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void startPlaying() {
        if (player == null) {
            Logger2.error("startPlaying(): Player was null. Use createAndPreparePlayer to make one");
            return;
        }
        player.setPlayWhenReady(true);
        playButton.setImageResource(DrawableResources.ic_pause);
    }
    
    private void popBackStack() {
        getParentFragmentManager().popBackStack();
    }
    
    /**
     * Builds the player once per load, using an HTTP progressive source with a fixed user agent
     * and default extractors. The fragment listens to both the media source, on the handler's
     * thread, and the player. Playback waits for startPlaying or togglePlayback to set
     * playWhenReady. A second call while a player exists only logs.
     */
    private void createAndPreparePlayer(String url) {
        if (player == null) {
            final DefaultTrackSelector trackSelector = new DefaultTrackSelector(getActivity());
            player = new ExoPlayer.Builder(getActivity()).setTrackSelector(trackSelector).build();
            final MediaSource source = new ProgressiveMediaSource.Factory(
                    new DefaultHttpDataSource.Factory().setUserAgent("aliveecg-android"),
                    new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(Uri.parse(url)));
            source.addEventListener(handler, this);
            // Prepare without auto play.
            player.addListener(this);
            player.prepare(source);

        } else {
            Logger2.error("createAndPreparePlayer called after player created.");
        }
    }
    
    /**
     * Example: a position of 65000 ms is formatted as 1:05.
     */
    private String formatTime(long position) {
        // Format the elapsed time independent of the device time zone.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return timeFormat.format(new Date(position));
    }
    
    @Override
    public void onLoadingChanged(boolean isLoading) {
        Logger2.d("onLoadingChanged: " + isLoading);
    }
    
    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                            MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
    }
    
    public void u0() {
    }
    
    /*
     Component Lifecycle
     */
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must have been set by newInstance, because getArguments() returns null
        // when none were set.
        publicId = getArguments().getString("ecg_public_id");
        // Created on the thread running onCreate, the main thread, so posted progress updates and
        // media-source callbacks run where views can be touched.
        handler = new Handler();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are kept in fields for the player callbacks and progressUpdater, which run
        // after this method returns.
        View view = inflater.inflate(LayoutIds2.fragment_audio_player, container, false);
        view.setOnClickListener(this::onBackClick);
        
        ImageButton playButton = view.findViewById(ResourceIds.playButton);
        ProgressBar progressBar = view.findViewById(ResourceIds.progressBar);
        
        // Set up event handlers
        playButton.setOnClickListener(this::onPlayClick);
        this.playButton = playButton;
        this.progressBar = progressBar;
        this.timeView = view.findViewById(ResourceIds.timeView);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the URL fetch automatically, since at this point no player or task exists yet.
        togglePlayback();
    }
    
    @Override
    public void onPause() {
        if(player != null) {
            // Releasing and nulling the player means that resuming does not restart playback; the
            // next togglePlayback fetches the URL again.
            player.release();
            player = null;
        }
        
        if(loadTask != null) {
            // cancel(false) lets doInBackground finish but sends the result to onCancelled instead
            // of onPostExecute.
            loadTask.cancel(false);
            loadTask = null;
        }
        
        // Restore the default volume control stream.
        getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        // Stops the progress loop so it no longer touches views while paused; onResume posts it
        // again.
        handler.removeCallbacks(progressUpdater);
        
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // While the screen is visible, the hardware volume keys adjust the music stream used by
        // the player.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        handler.postDelayed(progressUpdater, 500L);
    }
    
    /*
     ExoPlayer Event Handlers
     */
    
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Logger2.d("onPlaybackParametersChanged: " + playbackParameters);
    }
    
    @Override
    public void onTracksChanged(Tracks tracks) {
        Logger2.d("onTracksChanged");
    }
    
    @Override
    public void onShuffleModeEnabledChanged(boolean isLooping) {
    }
    
    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Logger2.d("onTimelineChanged: timeline: " + timeline);
    }
    
    @Override
    public void onPositionDiscontinuity(int reason) {
        Logger2.d("positionDiscontinuity?");
    }
    
    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Logger2.d("onRepeatModeChanged: " + repeatMode);
    }
    
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Logger2.d("onPlayerStateChanged: playWhenReady " + playWhenReady + " playback state " + playbackState);
        // 4: playback ended
        if(playbackState == 4) {
            // Resets to the start, paused, so the next play tap replays the clip from the
            // beginning.
            playButton.setImageResource(DrawableResources.ic_play);
            player.setPlayWhenReady(false);
            player.seekTo(0L);
        }
    }
    
    @Override
    public void onPlayerError(PlaybackException error) {
        Logger2.d("player error: " + error);
        // A playback failure is reported only as a short toast; the player is not released here.
        showError();
    }
    
    /**
     * Fetches the audio URL off the main thread and hands it to the fragment. The WeakReference
     * keeps the task from holding a finished fragment in memory.
     */
    private static class AudioUrlTask extends AsyncTask<String, Void, String> {
        private final WeakReference<AudioPlayerFragment> fragmentRef;
        
        AudioUrlTask(AudioPlayerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
        
        @Override
        protected String doInBackground(String... argPublicIds) {
            Fragment fragment = fragmentRef.get();
            // Returns null without making a request if the fragment was collected or detached
            // before the task ran.
            if (fragment == null || fragment.getActivity() == null)
                return null;
            
            String audioURL = null;
            String publicId = argPublicIds[0];
            try {
                final WebAppService webAppService = WebAppService.getInstance();
                // The request runs synchronously on this background thread. The response body is
                // read as a JSON object whose audio_url field holds the stream location.
                JsonObject response = (JsonObject) webAppService.humanService().getAudio("RestController.autoAuthtoken", publicId).execute().body();
                Logger2.d("got " + response.toString());
                audioURL = response.getAsJsonPrimitive("audio_url").getAsString();
            } catch (Exception e) {
                // Any failure, including a missing body or a missing audio_url field, is logged
                // and leaves audioURL null, which onPostExecute turns into an error toast.
                Logger2.error("Could not get audio URL", e);
            }
            
            return audioURL;
        }
        
        @Override
        protected void onPostExecute(String audioUrl) {
            if(isCancelled()) return;
            AudioPlayerFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null)
                return;
            
            if (audioUrl != null) {
                fragment.createAndPreparePlayer(audioUrl);
                // The player is created and started in one step, so playback begins without a
                // second tap.
                fragment.startPlaying();
            } else {
                fragment.showError();
            }
            // Clearing the field lets a later tap start a new fetch, for example after a failed
            // load.
            fragment.loadTask = null;
        }
        
        @Override
        protected void onCancelled() {
            AudioPlayerFragment fragment = fragmentRef.get();
            // Clears the field only if it still points at this task, so a newer fetch is not lost.
            if(fragment != null && fragment.loadTask == this) fragment.loadTask = null;
        }
    }
    
    /**
     * Refreshes the progress bar and time on the handler thread until onPause removes it.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            long duration;
            long position;
            if(player != null) {
                duration = player.getDuration();
                position = player.getCurrentPosition();
                // 2: buffering
                if (player.getPlaybackState() == 2) {
                    progressBar.setIndeterminate(true);
                    timeView.setText(formatTime(0L));
                } else {
                    progressBar.setIndeterminate(false);
                    // Position and duration are both in milliseconds, so the bar's max is the clip
                    // length and a progress of 30000 out of 60000 shows half.
                    progressBar.setProgress((int) position);
                    progressBar.setMax((int) duration);
                    timeView.setText(formatTime(position));
                }
            } else {
                // With no player yet, or after it was released, shows an empty bar and 0:00.
                progressBar.setIndeterminate(false);
                progressBar.setMax(100);
                progressBar.setProgress(0);
                timeView.setText(formatTime(0L));
            }
            handler.postDelayed(this, 500L);
        }
    };
}
