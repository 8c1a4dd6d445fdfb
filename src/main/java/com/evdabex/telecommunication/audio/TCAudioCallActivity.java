/*
 * Runs a voice-only call on an OpenTok session and keeps the phone's audio route in line with the
 * speaker toggle. On a fresh start, createSession wraps session2 in a new TeleCommAudioSession and
 * registers it in SessionRegistry. When onConnected fires, an audio-only publisher is built and
 * published. The first onStreamReceived builds one subscriber, and bindStreams copies both back
 * out of the wrapper and attaches the listeners. The resume path reuses the registered wrapper
 * instead of building one. Many session, subscriber and publisher callbacks reapply the audio
 * route after a 10 ms delay, using the shared speakerOn flag.
 */
package com.evdabex.telecommunication.audio;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evdabex.telecommunication.ConsultationActivity;
import com.evdabex.telecommunication.DrawableIds;
import com.evdabex.telecommunication.LayoutIds;
import com.evdabex.telecommunication.SessionRegistry;
import com.evdabex.telecommunication.ViewIds;
import com.evdabex.telecommunication.model.TeleCommAudioSession;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;

public class TCAudioCallActivity extends ConsultationActivity implements View.OnClickListener {

    private static final String logTag = TCAudioCallActivity.class.getSimpleName();

    private TextView errorText;
    private View errorContainer;
    private TextView titleView;
    private TextView subtitleView;
    private ImageButton speakerButton;
    private ImageButton micButton;
    private ImageButton endCallButton;
    private TeleCommAudioSession audioSession;
    /**
     * False at start, which routes sound to the earpiece until the user turns the speaker on.
     */
    private boolean speakerOn = false;
    /**
     * False at start, so the publisher built in onConnected sends audio unless the user muted
     * first.
     */
    private boolean micMuted = false;


    /**
     * Copies subscriber, publisher and session2 out of audioSession into the inherited fields,
     * then sets fresh listener instances. It is called from onConnected, onStreamReceived and
     * onResumeSession, so each of those calls sets new listeners again.
     */
    private void bindStreams() {
        subscriber = audioSession.getSubscriber();
        publisher = audioSession.getPublisher();
        session2 = audioSession.getSession();
        // A missing session or publisher is reported to the registered listener, but the method
        // carries on. The null checks below still guard each part separately.
        if (session2 == null || publisher == null) {
            RuntimeException e = new RuntimeException("Invalid connection request");
            SessionRegistry.getListener().onError(e);
        }
        if (subscriber != null) {
            subscriber.setSubscriberListener(new SubscriberStateListener());
            subscriber.setStreamListener(new StreamStateListener());
            // One object serves as both the level listener and the stats listener, and both of its
            // callbacks only reschedule the audio route.
            AudioLevelStatsListener audioLevelStatsListener = new AudioLevelStatsListener();
            subscriber.setAudioLevelListener(audioLevelStatsListener);
            subscriber.setAudioStatsListener(audioLevelStatsListener);
        }
        if (publisher != null) {
            publisher.setPublisherListener(new PublisherStateListener());
        }
    }

    /**
     * Speaker on pairs MODE_NORMAL with speakerphone. Speaker off pairs MODE_IN_COMMUNICATION with
     * speakerphone off, which sends sound to the earpiece.
     */
    private void applyAudioRoute() {
        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (speakerOn) {
            manager.setMode(AudioManager.MODE_NORMAL);
            manager.setSpeakerphoneOn(true);
        } else {
            manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            manager.setSpeakerphoneOn(false);
        }
    }

    /**
     * Muting only stops sending audio, and the publisher stays published. Before onConnected or
     * bindStreams has set publisher, only the state is stored and applied on connect.
     */
    private void setMicMuted(boolean on) {
        this.micMuted = on;
        refreshMicIcon();
        if (this.publisher != null) {
            this.publisher.setPublishAudio(!micMuted);
        }
    }

    /**
     * The icon changes at once, but the route change runs about 10 ms later through
     * scheduleAudioRoute.
     */
    private void setSpeakerOn(boolean on) {
        this.speakerOn = on;
        refreshSpeakerIcon();
        scheduleAudioRoute();
    }

    /**
     * The no-argument Handler posts to the calling thread's looper. Nothing cancels earlier posts,
     * so a burst of calls, such as audio level updates, applies the route once for each call.
     */
    private void scheduleAudioRoute() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyAudioRoute();
            }
        }, 10);
    }

    /**
     * Called in onCreate so both icons show the default false flags before any click.
     */
    private void refreshControls() {
        refreshMicIcon();
        refreshSpeakerIcon();
    }

    private void refreshMicIcon() {
        Drawable drawable = ContextCompat.getDrawable(this, DrawableIds.drawableVideoIcon);
        // micMuted is passed as the active state, so the button shows as active while the
        // microphone is muted.
        styleToggleButton(micButton, drawable, micMuted);
    }

    private void refreshSpeakerIcon() {
        Drawable drawable = ContextCompat.getDrawable(this, DrawableIds.drawableMuteIcon);
        styleToggleButton(speakerButton, drawable, speakerOn);
    }

    /**
     * Shows the elapsed call time in errorText and makes its container visible.
     */
    @Override
    protected void updateElapsedTime(String elapsed) {
        super.updateElapsedTime(elapsed);
        errorText.setText(elapsed);
        errorContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the registry before disconnecting, so a later onResumeSession finds no ended session.
     * The base session reference is then set to null.
     */
    @Override
    protected void disconnectSession(Session audioSession) {
        SessionRegistry.setAudioSession(null);
        super.disconnectSession(audioSession);
        super.setSession(null);
    }

    @Override
    protected String getConsultationTitle() {
        return "Click to continue voice call";
    }

    @Override
    public void onClick(View v) {
        // Matches by view id, and clicks from any other view are ignored.
        if (v.getId() == speakerButton.getId()) {
            setSpeakerOn(!speakerOn);
        } else if (v.getId() == micButton.getId()) {
            setMicMuted(!micMuted);
        } else if (v.getId() == endCallButton.getId()) {
            showEndConnectDialog();
        }
    }

    @Override
    public void onConnected(Session session) {
        // videoTrack(false) makes the publisher audio-only. setPublishAudio then applies any mute
        // the user chose before the connection existed.
        publisher = new Publisher.Builder(this).videoTrack(false).build();
        publisher.setPublisherListener(new PublisherStateListener());
        publisher.setPublishAudio(!micMuted);
        // Publishes on session2, not on the callback's session argument.
        session2.publish(publisher);
        // Stores the publisher in the wrapper so that bindStreams, which reads the publisher back
        // from audioSession, sees it.
        audioSession.setPublisher(publisher);
        Log.d(logTag, "Draw views on Connected to session");
        bindStreams();
        dismissConnectingDialog();
        SessionRegistry.getListener().onConnectionInfo(additionalInfo);
    }

    @Override
    public void onConnectionCreated(Session session, Connection connection) {
        super.onConnectionCreated(session, connection);
        // A new connection can change the route, so the route is reapplied.
        scheduleAudioRoute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.layoutChatMessage);
        TextView sessionName = findViewById(ViewIds.idBottomSheet);
        subtitleView = findViewById(ViewIds.idLoadingView);
        titleView = findViewById(ViewIds.idSendButton);
        errorText = findViewById(ViewIds.idPositiveButton);
        errorContainer = findViewById(ViewIds.idChatButton);
        speakerButton = findViewById(ViewIds.idProgressBar);
        micButton = findViewById(ViewIds.idWaitingRoomLayout);
        endCallButton = findViewById(ViewIds.idSpeakerButton);
        speakerButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
        endCallButton.setOnClickListener(this);
        // Permissions are requested before the controls are drawn and before the session name is
        // set.
        requestPermissions();
        refreshControls();
        sessionName.setText(sessionDisplayName);
    }

    @Override
    public void onDisconnected(Session session) {
        Log.d(logTag, "Session Disconnected");
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        Log.e(logTag, opentokError.getMessage());
        // Any session error is logged and leads to a retry, with no other handling.
        retryConnection();
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        // Clearing subscriber lets the next onStreamReceived build a new subscriber for the new
        // stream.
        if (subscriber != null) {
            subscriber = null;
        }
        audioSession.setSubscriber(null);
        Log.d(logTag, "Stream dropped");
        dismissConnectingDialog();
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        Log.d(logTag, "Draw views on stream received from web session");
        // Only one subscriber is kept. A stream that arrives while one exists reuses the existing
        // subscriber and does not subscribe again.
        if (subscriber == null) {
            subscriber = new Subscriber.Builder(this, stream).build();
            session2.subscribe(subscriber);
        }
        audioSession.setSubscriber(subscriber);
        bindStreams();
        scheduleAudioRoute();
    }

    @Override
    protected void createSession() {
        super.createSession();
        // A fresh wrapper is built on each call, stored as the base session, given the current
        // session2 and registered for later resume.
        audioSession = new TeleCommAudioSession();
        super.setSession(audioSession);
        audioSession.setSession(session2);
        SessionRegistry.setAudioSession(audioSession);
        scheduleAudioRoute();
    }

    @Override
    protected void onResumeSession() {
        super.onResumeSession();
        // The resume path reuses the registered audioSession instead of creating one. bindStreams
        // then reports an error if the session or publisher is missing.
        audioSession = SessionRegistry.getAudioSession();
        super.setSession(audioSession);
        Log.d(logTag, "Draw session from permissions");
        bindStreams();
        dismissConnectingDialog();
    }

    /**
     * Logs subscriber state and reapplies the audio route once the subscriber connects.
     */
    private class SubscriberStateListener implements SubscriberKit.SubscriberListener {

        @Override
        public void onConnected(SubscriberKit subscriberKit) {
            Log.d(logTag, "Subscriber kit connected");
            scheduleAudioRoute();
        }

        @Override
        public void onDisconnected(SubscriberKit subscriberKit) {
            Log.d(logTag, "Subscriber kit disconnected");
        }

        @Override
        public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
            Log.e(logTag, opentokError.getMessage());
        }
    }

    /**
     * Audio focus is requested only once the publisher's stream exists.
     */
    private class PublisherStateListener implements PublisherKit.PublisherListener {

        @Override
        public void onError(PublisherKit publisherKit, OpentokError opentokError) {
            Log.e(logTag, opentokError.getMessage());
        }

        @Override
        public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
            Log.d(logTag, "Publisher kit Stream created");
            requestAudioFocus();
        }

        @Override
        public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
            Log.d(logTag, "Publisher kit Stream destroyed");
        }
    }

    /**
     * Audio being enabled and a reconnect both reapply the route, because either can leave the
     * audio routed another way.
     */
    private class StreamStateListener implements SubscriberKit.StreamListener {

        public void onAudioDisabled(SubscriberKit subscriberKit) {
            Log.d(logTag, "Subscriber kit Stream audio disabled");
        }

        public void onAudioEnabled(SubscriberKit subscriberKit) {
            scheduleAudioRoute();
            Log.d(logTag, "Subscriber kit Stream audio enabled");
        }

        @Override
        public void onDisconnected(SubscriberKit subscriberKit) {
            Log.d(logTag, "Subscriber kit Stream disconnected");
        }

        @Override
        public void onReconnected(SubscriberKit subscriberKit) {
            Log.d(logTag, "Subscriber kit Stream reconnected");
            scheduleAudioRoute();
        }
    }

    /**
     * Fires often while audio flows, and each callback queues another delayed route change.
     */
    private class AudioLevelStatsListener implements SubscriberKit.AudioLevelListener, SubscriberKit.AudioStatsListener {

        @Override
        public void onAudioLevelUpdated(SubscriberKit subscriberKit, float audioLevel) {
            scheduleAudioRoute();
        }

        @Override
        public void onAudioStats(SubscriberKit subscriber, SubscriberKit.SubscriberAudioStats stats) {
            scheduleAudioRoute();
        }
    }

}
