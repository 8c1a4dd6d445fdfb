/*
 * Abstract activity that runs an OpenTok consultation. Once EasyPermissions confirms all four
 * required permissions, requestPermissions shows the connecting dialog and then either resumes a
 * session or builds and connects a new Session from connectionRequest. This activity acts as that
 * Session's session, connection, reconnection and signal listener, and those callbacks drive the
 * call: a created connection starts the elapsed-time timer, the reconnect callbacks toggle
 * reconnecting, a "doctor left call" signal sets partnerLeft, and a destroyed connection reads
 * both flags to pick an end dialog. Audio focus is held on the voice-call stream, and a transient
 * loss that lasts 30 seconds ends the consultation. endConsultation cancels that timeout, drops
 * audio focus and disconnects, leaving session2, publisher and subscriber null.
 */
package com.evdabex.telecommunication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import com.opentok.android.Connection;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Subscriber;

import java.util.Objects;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;

public abstract class ConsultationActivity extends ConsultationBaseActivity implements
        EasyPermissions.PermissionCallbacks, Session.ConnectionListener, Session.SessionListener,
        Session.ReconnectionListener, Session.SignalListener {
    /**
     * Tag for the debug messages in this class; the two reconnect callbacks log under their own
     * tags instead.
     */
    private static final String consultationLogTag = "g";

    /**
     * Set by createSession and cleared by disconnectSession. endConsultation dereferences it, so
     * endConsultation must run after createSession and only once per session.
     */
    protected Session session2;
    protected Publisher publisher;
    protected Subscriber subscriber;
    /**
     * Set by onSignalReceived when the partner signals leaving, and read in onConnectionDestroyed
     * to tell an orderly end from a partner-side drop. This class never clears it.
     */
    protected boolean partnerLeft;
    /**
     * True between onReconnecting and onReconnected. If the connection is destroyed while this is
     * true, the loss is treated as a local technical issue, even when partnerLeft is also set.
     */
    protected boolean reconnecting;

    /**
     * All four permissions must be granted before requestPermissions creates or resumes a session;
     * onActivityResult checks the same array.
     */
    private final String[] requiredPermissions =
            new String[]{android.Manifest.permission.INTERNET,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO};

    /**
     * Created while the activity is constructed on the main thread, so reconnectTimeout runs on
     * the main thread.
     */
    private final Handler reconnectHandler = new Handler();
    /**
     * Runs 30 seconds after a transient audio focus loss unless focus came back first. It clears
     * the resume flag, ends the consultation with the session-ended dialog, and removes any other
     * queued copy of itself.
     */
    private final Runnable reconnectTimeout = new Runnable() {
        @Override
        public void run() {
            resumeAfterFocusLoss = false;
            endConsultation(true);
            cancelReconnectTimeout();
        }
    };

    /**
     * True while a transient focus loss is waiting on the timeout. An AUDIOFOCUS_GAIN uses it to
     * know there is a pending end to cancel.
     */
    private boolean resumeAfterFocusLoss;

    /**
     * Non-null only after requestAudioFocus. abandonAudioFocus uses it as its guard, so the calls
     * from both endConsultation and onDestroy release focus just once.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener;

    private void abandonAudioFocus() {
        if (focusChangeListener != null) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(focusChangeListener);
            focusChangeListener = null;
        }
    }

    // Disconnect
    protected void disconnectSession(Session session) {

        // Nulling the fields after the disconnect lets later code detect that the call is over;
        // onPause, for example, posts no notification once publisher is null.
        session.disconnect();

        session2 = null;
        publisher = null;
        subscriber = null;
    }

    // --------------
    // Audio Focus
    // --------------

    public void requestAudioFocus() {

        // Each call stores a new listener. abandonAudioFocus releases only the latest one, so a
        // second request would leave the first listener registered.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        focusChangeListener =
                new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        switch (focusChange) {

                            case AudioManager.AUDIOFOCUS_GAIN:
                                // Focus returned before the 30 seconds ran out, so the pending end
                                // is dropped.
                                if (resumeAfterFocusLoss) {
                                    resumeAfterFocusLoss = false;
                                    cancelReconnectTimeout();
                                }
                                break;

                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                // Cancelling first keeps a single pending timeout across repeated
                                // transient losses, measured from the latest loss.
                                cancelReconnectTimeout();
                                resumeAfterFocusLoss = true;
                                scheduleReconnectTimeout();
                                break;
                        }
                    }
                };

        // The result of the request is ignored, and focusChangeListener stays set either way, so
        // abandonAudioFocus still calls abandonAudioFocus on it later.
        audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void scheduleReconnectTimeout() {
        // 30000 ms is 30 seconds. Posting again without removing the earlier post would queue a
        // second run, which is why the focus listener cancels before it schedules.
        reconnectHandler.postDelayed(reconnectTimeout, 30000);
    }

    public void cancelReconnectTimeout() {
        reconnectHandler.removeCallbacks(reconnectTimeout);
    }

    /**
     * Sets the icon, then chooses both the background drawable and a single-color tint from
     * DrawableIds and ColorIds according to isActive.
     */
    protected void styleToggleButton(ImageButton button, Drawable icon, boolean isActive) {
        button.setImageDrawable(icon);
        if (isActive) {
            button.setBackground(ContextCompat.getDrawable(this, DrawableIds.drawableButtonActive));
            button.setImageTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(this, ColorIds.colorTintActive)));
        } else {
            button.setBackground(
                    ContextCompat.getDrawable(this, DrawableIds.drawableButtonInactive));
            button.setImageTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(this, ColorIds.colorTintInactive)));
        }
    }

    // -----------
    // Permissions
    // -----------

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // Only a permanently denied permission leads to the system settings screen. Request code
        // 123 is the one onActivityResult watches for when that screen returns.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setTitle(getString(
                            StringIds.strSettingsTitle)).setRationale(getString(StringIds.strSettingsRationale))
                    .setPositiveButton(getString(StringIds.strSettingsPositive))
                    .setNegativeButton(getString(StringIds.strSettingsCancel)).setRequestCode(
                            123).build().show();
        }
    }

    @Override
    protected void endConsultation(boolean showDialog) {
        // The timeout and audio focus are released before the disconnect. The connection listener
        // is removed first, so the closing session sends no further connection callbacks to this
        // activity.
        cancelReconnectTimeout();
        abandonAudioFocus();
        session2.setConnectionListener(null);
        disconnectSession(session2);
        if (showDialog) {
            showSessionEndedDialog();
        }
    }

    @Override
    protected void showSessionEndedDialog() {
        // Removes the ongoing-call notification before the base class stops the timer and either
        // shows the dialog or defers it.
        cancelNotification();
        super.showSessionEndedDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the return from the settings screen opened in onPpermissionsDenied. A cancel
        // with every permission now granted retries the connect, and a cancel without them routes
        // the technical-issue token to handleSessionAction, which finishes the activity. An OK
        // result retries, which prompts again if anything is still missing.
        if (requestCode == 123) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if (EasyPermissions.hasPermissions(this, requiredPermissions)) {
                    requestPermissions();
                } else {
                    // Required permissions are not granted.
                    String action = "arg_tele_connect_source_my_technical_issue";
                    handleSessionAction(this, action);
                }
            } else if (resultCode == Activity.RESULT_OK) {
                requestPermissions();
            }
        }
    }

    /**
     * Empty override, so pressing back does not leave the call screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConnectionCreated(Session session, Connection connection) {
        Log.d(consultationLogTag, "Connection Session created");
        // Timing starts at the first connection event; the runnable then reposts itself every 500
        // ms.
        startTime = System.currentTimeMillis();
        handler.postDelayed(timerRunnable, 0);
    }

    @Override
    public void onConnectionDestroyed(Session session, Connection connection) {
        Log.d(consultationLogTag, "Connection Session destroyed===" + connection.getData());
        // Reads three cases in order. If the partner signalled leaving and no reconnect is in
        // progress, the session-ended dialog shows. If a reconnect is in progress, the local
        // technical-issue dialog shows. Otherwise the partner dropped without signalling, and the
        // partner technical-issue dialog shows.
        if (!reconnecting && partnerLeft) {
            endConsultation(true);
        }else if(reconnecting){
            endConsultation(false);
            showMyTechIssueDialog();
        }else if(!partnerLeft){
            endConsultation(false);
            showPartnerTechIssueDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        cancelReconnectTimeout();
        abandonAudioFocus();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A non-null publisher means the call is still live, so leaving the screen posts a
        // notification that reopens it. After endConsultation, publisher is null and nothing is
        // posted.
        if (publisher != null) {
            showConsultationNotification(this, "Northwind consultation", getConsultationTitle());
        }
    }

    // Session Signal / Network callbacks
    @Override
    public void onReconnected(Session session) {
        Log.e("TAG_RECONNECTED", "Reconnected to session");
        reconnecting = false;
    }

    @Override
    public void onReconnecting(Session session) {
        Log.e("TAG_RECONNECTING", "Reconnecting to Session");
        reconnecting = true;
    }

    // ------------
    // Permission results
    // ------------
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions,
            final int[] grantResults) {
        // EasyPermissions dispatches the result to onPermissionsGranted or onPermissionsDenied. It
        // also reruns the @AfterPermissionGranted(124) method when every permission in that
        // request was granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the background notification, then shows any end dialog deferred while the
        // activity was in the background (endState 1 or 2).
        cancelNotification();
        handleSessionEndState(endState);
    }

    @Override
    public void onSignalReceived(Session session, String type, String data, Connection connection) {
        // The partner-left marker may arrive either as the signal type or as its data; both are
        // compared case-insensitively.
        if (type != null && !type.isEmpty() && type.equalsIgnoreCase("doctor left call")) {
            //State Doctor left
            partnerLeft = true;
        }

        if (data != null && !data.isEmpty() && data.equalsIgnoreCase("doctor left call")) {
            //State Doctor left
            partnerLeft = true;
        }
    }

    /**
     * 124 matches the request code passed to EasyPermissions.requestPermissions below.
     */
    @AfterPermissionGranted(124)
    protected void requestPermissions() {
        // Runs on the first call and again through @AfterPermissionGranted after a grant, so
        // connecting always follows the permission check.
        if (EasyPermissions.hasPermissions(this, requiredPermissions)) {
            // step to setup and connect
            try {
                showConnectingDialog();
                // A resume request carries no connectionRequest, because onCreate skips reading
                // the extras, so it goes to onResumeSession instead.
                if (resumeRequest) {
                    onResumeSession();
                } else {
                    if (connectionRequest != null) {
                        Objects.requireNonNull(connectionRequest);
                        createSession();
                    } else {
                        // A missing request is reported through the registry listener's onError
                        // instead of being thrown.
                        Throwable throwable = new RuntimeException("Invalid connection request");
                        SessionRegistry.getListener().onError(throwable);
                    }
                }
            } catch (RuntimeException e) {
                // Runtime failures while showing the dialog or building the session go to onError.
                // getListener never returns null, so this report cannot itself fail for lack of a
                // listener.
                SessionRegistry.getListener().onError(e);
            }
        } else {
            // EasyPermissions shows the rationale string before the system prompt when the user
            // declined earlier.
            EasyPermissions.requestPermissions(this, getString(
                            StringIds.strPermissionRationale), 124,
                    requiredPermissions);
        }
    }

    @Override
    protected void createSession() {

        // Builds the session from the request's session and token IDs, then calls connect with
        // connectionRequest.getApiKey(). The session listener is set before connect; the
        // connection, reconnection and signal listeners are set after it.
        session2 = new Session.Builder(this, connectionRequest.getSessionId(),
                connectionRequest.getTokenId()).build();
        session2.setSessionListener(this);
        session2.connect(connectionRequest.getApiKey());
        Log.d(consultationLogTag, "Session Initialized");
        session2.setConnectionListener(this);
        session2.setReconnectionListener(this);
        session2.setSignalListener(this);
    }
}
