/*
 * Runs the video consultation screen on an OpenTok session. The local publisher and the remote
 * subscriber live in a TeleCommVideoSession that is also stored in SessionRegistry, so a recreated
 * activity can pick them up again in onResumeSession. Session callbacks build the publisher on
 * connect and the subscriber on the first received stream, store them in that holder, then call
 * attachViews, which reads them back, wires listeners and places their views in the two
 * containers. Button clicks flip the camera, video and audio flags, restyle the icons and push the
 * new state to the publisher when one exists.
 */
package com.evdabex.telecommunication.video;

import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evdabex.telecommunication.ConsultationActivity;
import com.evdabex.telecommunication.DrawableIds;
import com.evdabex.telecommunication.LayoutIds;
import com.evdabex.telecommunication.SessionRegistry;
import com.evdabex.telecommunication.ViewIds;
import com.evdabex.telecommunication.model.TeleCommVideoSession;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;

public class TCVideoCallActivity
    extends ConsultationActivity
    implements View.OnClickListener
{
    private static final String TAG = "TCVideoCallActivity";
    private RelativeLayout primaryContainer;
    private RelativeLayout secondaryContainer;
    private View subscriberView;
    private View publisherView;
    private ImageButton cameraSwapButton;
    private ImageButton videoToggleButton;
    private ImageButton audioToggleButton;
    Button endCallButton;
    private TextView titleText;
    private TextView subtitleText;
    private TextView hintText;
    private TextView statusText;
    View statusView;

    /**
     * Local control state. The mute flags exist before any publisher does, and onConnected applies
     * them to the publisher when it is built.
     */
    private boolean frontCamera = true;
    private boolean videoMuted = false;
    private boolean audioMuted = false;
    /**
     * Chooses which container arrangeVideoViews gives the publisher view; the subscriber view goes
     * to the other one.
     */
    private boolean publisherInPrimary = true;

    /**
     * Holder shared through SessionRegistry. attachViews treats it as the source for publisher,
     * subscriber and session2 and overwrites the inherited fields from it.
     */
    private TeleCommVideoSession videoSession;


    /**
     * Requests audio focus once the local stream exists in the session; the other two callbacks
     * only log.
     */
    private class PublisherEventListener implements PublisherKit.PublisherListener {
        @Override
        public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
            Log.d(TAG, "Publisher kit Stream created");
            requestAudioFocus();
        }

        @Override
        public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
            Log.d(TAG, "Publisher kit Stream destroyed");
        }

        @Override
        public void onError(PublisherKit publisherKit, OpentokError opentokError) {

            Log.e("TAG-PUBLISH_ERROR", opentokError.getMessage());
        }
    }

    /**
     * Each received-video event dismisses the connecting dialog. The remote view is hidden or
     * shown as the far side turns its video off or on.
     */
    private class SubscriberVideoListener implements SubscriberKit.VideoListener {

        @Override
        public void onVideoDataReceived(SubscriberKit subscriberKit) {
            Log.d(TAG, "Subscriber kit video received from web client");
            dismissConnectingDialog();
        }

        @Override
        public void onVideoDisableWarning(SubscriberKit subscriberKit) {
            Log.e("Test", "");
        }

        @Override
        public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {
            Log.e("Test", "");
        }


        @Override
        public void onVideoDisabled(SubscriberKit subscriberKit, String s) {
            Log.d(TAG, "Subscriber kit video Disabled from web client");
            if (subscriberView != null) {
                subscriberView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onVideoEnabled(SubscriberKit subscriberKit, String s) {
            Log.d(TAG, "Subscriber kit video enabled from web client");
            if (subscriberView != null) {
                subscriberView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Logging-only listener for the remote subscriber's connection state.
     */
    private class SubscriberConnectionListener implements SubscriberKit.SubscriberListener {

        @Override
        public void onConnected(SubscriberKit subscriberKit) {
            Log.d(TAG, "Subscriber kit connected");
        }

        @Override
        public void onDisconnected(SubscriberKit subscriberKit) {
            Log.d(TAG, "Subscriber kit disconnected");
        }

        @Override
        public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
            Log.e("TAG-SUBSCRIBE_ERROR", opentokError.getMessage());
        }
    }

    /**
     * Logs remote stream reconnects and audio changes; none of these callbacks touch the UI.
     */
    private class SubscriberStreamLogger implements SubscriberKit.StreamListener {

        @Override
        public void onDisconnected(SubscriberKit subscriberKit) {
            Log.d(TAG, "Subscriber kit Stream disconnected");

        }

        @Override
        public void onReconnected(SubscriberKit subscriberKit) {
            Log.d(TAG, "Subscriber kit Stream reconnected");

        }

        public void onAudioDisabled(SubscriberKit subscriberKit) {
            Log.d(TAG, "Subscriber kit Stream audio disabled");

        }

        public void onAudioEnabled(SubscriberKit subscriberKit) {
            Log.d(TAG, "Subscriber kit Stream audio enabled");

        }
    }

    /**
     * Reloads publisher, subscriber and session2 from videoSession, so a caller must store a new
     * publisher or subscriber there before calling. A missing session or publisher is reported to
     * the registry listener, but the method carries on and lays out whatever views exist. A
     * missing subscriber leaves subscriberView null, so arrangeVideoViews skips it.
     */
    private void attachViews() {
        subscriber = videoSession.getSubscriber();
        publisher = videoSession.getPublisher();

        session2 = videoSession.getSession();
        if ((session2 == null) || (publisher == null)) {
            RuntimeException e = new RuntimeException("Invalid connection request");
            SessionRegistry.getListener().onError(e);
        }

        // set up subscriber listeners
        if (subscriber != null) {
            // Fresh listener instances are installed on every call, including repeated calls for
            // the same subscriber.
            subscriber.setSubscriberListener(new SubscriberConnectionListener());
            subscriber.setStreamListener(new SubscriberStreamLogger());
            subscriber.setVideoListener(new SubscriberVideoListener());
            subscriberView = subscriber.getView();
        } else {
            subscriberView = null;
        }

        if (publisher != null) {
            publisher.setPublisherListener(new PublisherEventListener());
            // Puts the GL surface of the local preview on top so it is drawn over the remote
            // video's surface.
            publisherView = publisher.getView();
            // setup surface and android view behavior
            if (publisher.getView() instanceof GLSurfaceView) {
                ((GLSurfaceView) publisher.getView()).setZOrderOnTop(true);
            }
        } else {
            publisherView = null;
        }
        // display video views
        arrangeVideoViews();
    }

    /**
     * Uses the inherited inBackground flag to publish video only while the screen is in the
     * foreground. A user mute wins: with videoMuted set nothing changes, so returning to the
     * foreground cannot turn the camera back on. Example: when not muted and inBackground is true,
     * this calls setPublishVideo(false).
     */
    private void syncPublishVideo() {
        if (publisher == null || videoMuted) {
            return;
        }
        publisher.setPublishVideo(!inBackground);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == cameraSwapButton.getId()) {
            // swap camera
            frontCamera = !frontCamera;
            // The flag is flipped first so that updateCameraSwapIcon styles the button as active
            // while the rear camera is in use.
            publisher.swapCamera();
            updateCameraSwapIcon();
            return;
        }
        if (v.getId() == videoToggleButton.getId()) {
            setVideoMuted(!videoMuted);
            // Hides the local preview while video is muted and shows it again on unmute.
            updateSubscriberVisibility();
            return;
        }
        if (v.getId() == audioToggleButton.getId()) {
            setAudioMuted(!audioMuted);
            return;
        }
        if (v.getId() == endCallButton.getId()) {
            // Ending the call goes through a confirmation dialog rather than disconnecting at
            // once.
            showEndConnectDialog();
        }
    }

    /**
     * The icon is updated before the publisher call. Before onConnected has set publisher, only
     * the state is stored and applied on connect.
     */
    private void setAudioMuted(boolean muted) {
        audioMuted = muted;
        updateAudioToggleIcon();
        if (publisher != null) {
            publisher.setPublishAudio(!muted);
        }
    }

    /**
     * Same order as setAudioMuted: state and icon first, then the publisher if one exists.
     * onConnected applies the state again.
     */
    private void setVideoMuted(boolean muted) {
        videoMuted = muted;
        updateVideoToggleIcon();
        if (publisher != null) {
            publisher.setPublishVideo(!videoMuted);
        }
    }

    /**
     * Places the publisher and subscriber views into primaryContainer and secondaryContainer
     * according to publisherInPrimary. Each view is first detached from any parent, because
     * Android throws when adding a view that already has one. This lets the method run again on
     * every connect or stream event.
     */
    private void arrangeVideoViews() {
        View primary = null;
        View secondary = null;
        // determine which video goes on top
        if (publisherInPrimary) {
            primary = publisherView;
            secondary = subscriberView;
        } else {
            primary = subscriberView;
            secondary = publisherView;
        }
        if (publisherView != null) {
            ViewGroup parent = (ViewGroup) publisherView.getParent();
            if (parent != null) {
                parent.removeView(publisherView);
            }
        }
        if (subscriberView != null) {
            ViewGroup parent = (ViewGroup) subscriberView.getParent();
            if (parent != null) {
                parent.removeView(subscriberView);
            }
        }
        // settle video views
        if (primary != null) {
            // Inserting at index 1 draws the video above the container's first child and below any
            // later ones. Each container must already hold at least one child, or addView throws
            // IndexOutOfBoundsException.
            primaryContainer.addView(primary, 1);
        }
        if (secondary != null) {
            secondaryContainer.addView(secondary, 1);
        }
    }

    /**
     * The button is styled as active when the rear camera is selected, that is, when frontCamera
     * is false.
     */
    private void updateCameraSwapIcon() {
        Drawable icon = ContextCompat.getDrawable(this, DrawableIds.drawableCallIcon);
        styleToggleButton(cameraSwapButton, icon, !frontCamera);
    }

    /**
     * Sets the starting icons only, without the toggle styling that the per-button update methods
     * apply after a click.
     */
    private void updateControlIcons() {
        Drawable videoIcon = ContextCompat.getDrawable(this, DrawableIds.drawableSpeakerIcon);
        Drawable audioIcon = ContextCompat.getDrawable(this, DrawableIds.drawableVideoIcon);
        videoToggleButton.setImageDrawable(videoIcon);
        audioToggleButton.setImageDrawable(audioIcon);
    }

    private void updateAudioToggleIcon() {
        Drawable icon = ContextCompat.getDrawable(this, DrawableIds.drawableVideoIcon);
        styleToggleButton(audioToggleButton, icon, audioMuted);
    }

    /**
     * Shows or hides the local publisherView to match videoMuted. The remote view is handled by
     * SubscriberVideoListener.
     */
    private void updateSubscriberVisibility() {
        if (publisherView != null) {
            if (videoMuted) {
                publisherView.setVisibility(View.GONE);
            } else {
                publisherView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateVideoToggleIcon() {
        Drawable icon = ContextCompat.getDrawable(this, DrawableIds.drawableSpeakerIcon);
        styleToggleButton(videoToggleButton, icon, videoMuted);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.layoutWaitingRoom);
        // find video containers
        primaryContainer = findViewById(ViewIds.idRecyclerView);
        secondaryContainer = findViewById(ViewIds.idDialogMessage);
        TextView expandedView = findViewById(ViewIds.idBottomSheet);
        hintText = findViewById(ViewIds.idEmptyView);
        subtitleText = findViewById(ViewIds.idSendButton);
        titleText = findViewById(ViewIds.idNegativeButton);
        statusText = findViewById(ViewIds.idPositiveButton);
        statusView = findViewById(ViewIds.idChatButton);
        cameraSwapButton = findViewById(ViewIds.idStatusText);
        videoToggleButton = findViewById(ViewIds.idNetworkBanner);
        audioToggleButton = findViewById(ViewIds.idWaitingRoomLayout);
        endCallButton = findViewById(ViewIds.idSpeakerButton);
        // establish click listeners
        cameraSwapButton.setOnClickListener(this);
        videoToggleButton.setOnClickListener(this);
        audioToggleButton.setOnClickListener(this);
        endCallButton.setOnClickListener(this);
        requestPermissions();
        updateControlIcons();
        expandedView.setText(sessionDisplayName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after the super call, so it reads inBackground only once the superclass has handled
        // the resume; onPause uses the same order.
        syncPublishVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        syncPublishVideo();
    }

    @Override
    public void onConnected(Session session) {
        // The current mute flags are applied before publishing, so a toggle pressed while
        // connecting takes effect from the first frame.
        publisher = new Publisher.Builder(this).build();
        publisher.getRenderer().setStyle(
                BaseVideoRenderer.STYLE_VIDEO_SCALE,
                BaseVideoRenderer.STYLE_VIDEO_FILL
        );
        publisher.setPublisherListener(new PublisherEventListener());
        publisher.setPublishAudio(!audioMuted);
        publisher.setPublishVideo(!videoMuted);

        // set up surface and android view behavior
        if (publisher.getView() instanceof GLSurfaceView) {
            ((GLSurfaceView) publisher.getView()).setZOrderOnTop(true);
        }

        // tell the session to publish
        session2.publish(publisher);
        // Stored before attachViews, which reads the publisher back from videoSession. Without
        // this step the fresh publisher would be replaced there by whatever the holder held
        // before.
        videoSession.setPublisher(publisher);
        Log.d(TAG, "Draw views on Connected to session");
        attachViews();
        dismissConnectingDialog();
        // notify the listener that the session was setup
        SessionRegistry.getListener().onConnectionInfo(additionalInfo);
    }


    @Override
    public void onDisconnected(Session session) {
        Log.d(TAG, "Session Disconnected");
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        Log.d(TAG, "Draw views on stream received from web session");

        // Only the first received stream gets a subscriber. While one exists, later streams reuse
        // it and are only restyled and reattached.
        if (subscriber == null) {
            subscriber = new Subscriber.Builder(this, stream).build();
            session2.subscribe(subscriber);
        }
        subscriber.getRenderer().setStyle(
                BaseVideoRenderer.STYLE_VIDEO_SCALE,
                BaseVideoRenderer.STYLE_VIDEO_FILL);
        // Must come before attachViews, for the same reason as setPublisher in onConnected.
        videoSession.setSubscriber(subscriber);
        attachViews();
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        // Clears the subscriber in this activity and in videoSession, so a later attachViews or
        // onResumeSession cannot restore a view for the dropped stream. The view is removed from
        // secondaryContainer, where arrangeVideoViews puts it while publisherInPrimary is true.
        if (subscriber != null) {
            subscriber = null;
            secondaryContainer.removeView(subscriberView);
            subscriberView = null;
        }
        videoSession.setSubscriber(null);
        Log.e(TAG, "Stream dropped===" + stream.getStreamId() + "===" + stream.getName());
        dismissConnectingDialog();
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        // Joins the message, error code and exception into one log line; nothing else in this
        // class reacts to session errors.
        String message = opentokError.getMessage() + " : " + opentokError.getErrorCode() + " : "  + opentokError.getException();
        Log.e("TAG-STREAM_ERROR", message);
    }

    @Override
    protected void updateElapsedTime(String elapsedTime) {
        super.updateElapsedTime(elapsedTime);
        // statusView is made visible with every elapsed-time update.
        statusText.setText(elapsedTime);
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void createSession() {
        // session2 is read only after the super call. The new wrapper is registered so that
        // onResumeSession can find it after the activity is recreated.
        super.createSession();
        videoSession = new TeleCommVideoSession();
        setSession(videoSession);
        videoSession.setSession(session2);
        SessionRegistry.setVideoSession(videoSession);
    }

    @Override
    protected void onResumeSession() {
        super.onResumeSession();
        // restore the previously stored video session
        videoSession = SessionRegistry.getVideoSession();
        setSession(videoSession);
        Log.d(TAG, "Draw session from permissions");
        attachViews();
        dismissConnectingDialog();
    }

    @Override
    public void onBackPressed() {
        // don't allow back button
        return;
    }

    @Override
    protected void disconnectSession(Session session) {
        // The registry is cleared first, so a screen recreated later cannot resume this ended
        // session. setSession(null) afterwards marks it as disconnected.
        SessionRegistry.setVideoSession(null);
        super.disconnectSession(session);
        // mark the session as being disconnected
        setSession(null);
    }

}
