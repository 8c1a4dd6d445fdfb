/*
 * Base activity for a consultation screen. It reads the connection request and display details
 * from its launch intent, tracks whether it is in the background, and reports start and stop to
 * the registry listener. The session-ended and my-technical-issue dialogs both stop the
 * elapsed-time timer. When the activity is in the background they record endState instead of
 * showing, so onResume can show them later. When shown, their positive button sends a source token
 * to handleSessionAction, which either ends the consultation or finishes the activity and
 * broadcasts a refresh. A connectivity receiver, registered only between onResume and onPause,
 * shows an offline dialog when no network is active. retryConnection asks the listener for fresh
 * connection details once before reporting failure. Subclasses supply createSession,
 * endConsultation, onResumeSession and the elapsed-time display.
 */
package com.evdabex.telecommunication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.welnonia.WelnoNiaDialog;
import app.telecom.TelecomUtils;
import com.evdabex.telecommunication.model.TeleCommBaseSession;
import com.evdabex.telecommunication.model.TeleCommConnectionRequest;
import com.evdabex.telecommunication.service.ConsultationNotificationKillService;
import logging.Logger2;

import java.util.HashMap;
import java.util.List;

public class ConsultationBaseActivity extends AppCompatActivity {
    /**
     * Tag under which Logger2 records calls that ended while the screen was in the background.
     */
    private static final String activityLogTag = "h";

    /**
     * Filled from the intent unless this is a resume request, and replaced by RetryCallback after
     * a retry; subclasses' createSession reads it.
     */
    protected TeleCommConnectionRequest connectionRequest;
    protected HashMap<String, String> additionalInfo;
    protected String sessionDisplayName;
    protected String myDisplayName;
    /**
     * True from onPause or onSaveInstanceState until onResume or onRestoreInstanceState. Showing a
     * DialogFragment after state is saved throws IllegalStateException, so the end dialogs defer
     * while this is set.
     */
    protected boolean inBackground = false;
    /**
     * Written by ConnectivityReceiver: true after the last broadcast found no active network,
     * false otherwise.
     */
    protected boolean networkLost = false;
    protected boolean resumeRequest;
    /**
     * 0 means nothing is pending, 1 means a deferred session-ended dialog, and 2 means a deferred
     * my-technical-issue dialog; handleSessionEndState replays 1 and 2.
     */
    protected int endState = 0;
    /**
     * Set by a subclass when the connection is created. timerRunnable unboxes it, so the timer
     * must not run before it is set.
     */
    protected Long startTime;
    protected Handler handler = new Handler();
    /**
     * Every 500 ms it formats the elapsed time as minutes and seconds. For example, 125 s gives
     * 125/60 = 2 and 125 % 60 = 5, shown as "02:05". Past 99 minutes the minute field widens: 6000
     * s gives "100:00". The half-second period keeps the shown second within 0.5 s of the real
     * one.
     */
    protected Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            int elapsedSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
            String elapsedTime = String.format("%02d:%02d",
                    elapsedSeconds / 60,
                    elapsedSeconds % 60);
            updateElapsedTime(elapsedTime);
            handler.postDelayed(this, 500);
        }
    };
    /**
     * Created in onCreate, registered in onResume, and unregistered in onPause and onDestroy.
     */
    private ConnectivityReceiver connectivityReceiver;
    /**
     * Model session given through setSession, used here only to exchange display names and
     * additional info.
     */
    private TeleCommBaseSession session;
    private AlertDialog connectingDialog;

    /**
     * Allows one retry per activity instance; retryConnection decrements this and gives up at
     * zero.
     */
    private int retriesLeft = 1;

    /**
     * Hook that receives each "mm:ss" string from timerRunnable; empty here.
     */
    protected void updateElapsedTime(String time) {
    }

    // ---------
    // UI Dialogs
    // ---------
    protected void showConnectingDialog() {
        // Each call replaces connectingDialog, so dismissConnectingDialog only reaches the most
        // recent one.
        connectingDialog = TelecomUtils.createLoadingDialog(this,
                getResources().getString(StringIds.strConnectingMessage));
        connectingDialog.show();
    }

    protected void endConsultation(boolean b) {
    }

    protected void showSessionEndedDialog() {

        // Stops the timer and nulls the runnable, so the null checks here and in
        // showMyTechIssueDialog skip it from then on.
        if (handler != null && timerRunnable != null) {
            handler.removeCallbacks(timerRunnable);
        }
        timerRunnable = null;

        // In the background, the method only shows a toast and sets endState to 1, so onResume
        // shows the dialog later.
        if (inBackground) {
            Logger2.forTag(activityLogTag).log(
                    "Call ended while the application is in background or not in the current activity");
            Toast.makeText(this, getString(StringIds.strCallEndedMessage), Toast.LENGTH_SHORT)
                    .show();
            endState = 1;
            return;
        }

        // The token serves both as the fragment tag and as the source passed back to
        // handleSessionAction, which finishes the activity for this token.
        String sessionToken = "arg_tele_connect_source_session_ended";
        String title = getString(StringIds.strCallEndedMessage);
        WelnoNiaDialog welnoNiaDialog =
                WelnoNiaDialog.newInstance(sessionToken, title, null, getString(
                        StringIds.strOk), null, new DialogResultHandler());
        welnoNiaDialog.show(getSupportFragmentManager(), sessionToken);
    }

    protected void showEndConnectDialog() {
        // Confirm-to-end dialog. Its positive action makes handleSessionAction call
        // endConsultation(true); DialogResultHandler handles only the positive action.
        String sessionToken = "arg_tele_connect_source_session_end_connect";
        String title = getString(StringIds.strEndConnectMessage);
        WelnoNiaDialog welnoNiaDialog =
                WelnoNiaDialog.newInstance(sessionToken, title, null, getString(
                        StringIds.strEndConnectPositive), getString(StringIds.strEndConnectNegative),
                        new DialogResultHandler());
        welnoNiaDialog.show(getSupportFragmentManager(), sessionToken);
    }

    protected void showMyTechIssueDialog() {
        if (handler != null && timerRunnable != null) {
            handler.removeCallbacks(timerRunnable);
        }
        timerRunnable = null;

        // Uses the same deferral as showSessionEndedDialog, but with endState 2 and no toast.
        if (inBackground) {
            Logger2.forTag(activityLogTag).log(
                    "Call ended while the application is in background or not in the current activity[My tech issue]");
            getString(StringIds.strCallEndedMessage);
            endState = 2;
            return;
        }

        String sessionToken = "arg_tele_connect_source_my_technical_issue";
        String title = getString(StringIds.strTechIssueTitle);
        String body = getString(StringIds.strTechIssueMessage);
        WelnoNiaDialog welnoNiaDialog =
                WelnoNiaDialog.newInstance(sessionToken, title, body, getString(
                        StringIds.strOk), null, new DialogResultHandler());
        welnoNiaDialog.show(getSupportFragmentManager(), sessionToken);
    }

    protected void showOfflineErrorDialog() {
        // Passes no listener, so this dialog never reaches handleSessionAction.
        String sessionToken = "arg_tele_connect_source_offline_error";
        String title = getString(StringIds.strOfflineTitle);
        String body = getString(StringIds.strOfflineMessage);
        WelnoNiaDialog welnoNiaDialog =
                WelnoNiaDialog.newInstance(sessionToken, title, body, getString(
                                StringIds.strOfflineRetry), null,
                        null);
        welnoNiaDialog.show(getSupportFragmentManager(), sessionToken);
    }

    protected void showPartnerTechIssueDialog() {
        // Unlike the session-ended and my-technical-issue dialogs, this one neither stops the
        // timer nor checks inBackground.
        String sessionToken = "arg_tele_connect_source_partner_technical_issue";
        String title = getString(StringIds.strPartnerTechIssueTitle);
        String body = getString(StringIds.strPartnerTechIssue);
        WelnoNiaDialog welnoNiaDialog =
                WelnoNiaDialog.newInstance(sessionToken, title, body, getString(
                        StringIds.strOk), null, new DialogResultHandler());
        welnoNiaDialog.show(getSupportFragmentManager(), sessionToken);
    }

    /**
     * Subclasses call this from onResume with endState. A value of 0, or any value other than 1
     * and 2, does nothing.
     */
    protected void handleSessionEndState(int endState) {
        if (endState == 1) {
            showSessionEndedDialog();
        } else if (endState == 2) {
            showMyTechIssueDialog();
        }
    }


    /**
     * Empty default text for the background notification's message; subclasses may override it.
     */
    protected String getConsultationTitle() {
        return "";
    }

    protected void retryConnection() {
        // retriesLeft starts at 1, so the first call asks the listener for new details through
        // RetryCallback. The second call dismisses the connecting dialog and reports the failure
        // to onError.
        if (retriesLeft > 0) {
            retriesLeft = retriesLeft - 1;
            RetryCallback callback = new RetryCallback();
            SessionRegistry.getListener().startConnection(this, additionalInfo, callback);
        } else {
            dismissConnectingDialog();
            Throwable throwable = new RuntimeException("Failed to connect to your consultation");
            SessionRegistry.getListener().onError(throwable);
        }
    }

    // -----------
    // Life cycle
    // -----------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectivityReceiver = new ConnectivityReceiver();
        Intent intent = getIntent();
        // A resume request comes from the notification intent without a connection request. In
        // that case these fields stay null here, and syncSessionInfo fills them from the session.
        resumeRequest = intent.getBooleanExtra("arg_tele_connect_communication_resume_request",
                false);
        if (!resumeRequest) {
            // Unchecked casts: the intent extras must hold a TeleCommConnectionRequest and a
            // HashMap<String, String>, or a ClassCastException is thrown here or on first use.
            connectionRequest = (TeleCommConnectionRequest) intent.getSerializableExtra(
                    "arg_tele_connect_communication_connection_request");
            additionalInfo =
                    (HashMap<String, String>) intent.getSerializableExtra("arg_tele_connect_additional_information");
            sessionDisplayName =
                    intent.getStringExtra("arg_tele_connect_session_display_name");
            myDisplayName =
                    intent.getStringExtra("arg_tele_connect_session_my_display_name");
        }

        // Tells the listener the consultation screen is up; onDestroy sends false.
        if (SessionRegistry.getListener() != null) {
            SessionRegistry.getListener().onStateChanged(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // which is the case here after onPause has already unregistered it; the catch absorbs
        // that.
        if (connectivityReceiver != null) {
            try {
                unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {

            }
        }
        if (SessionRegistry.getListener() != null) {
            SessionRegistry.getListener().onStateChanged(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is set before the receiver is dropped, so any end dialog triggered from now on
        // is deferred.
        inBackground = true;
        if (connectivityReceiver != null) {
            try {
                unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Cleared before super restores state, so restored fragments see the activity as being in
        // front.
        inBackground = false;
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inBackground = false;
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        // Android 13 (TIRAMISU) added the export flag for registerReceiver. RECEIVER_NOT_EXPORTED
        // limits delivery to the system and this app, which still covers the system's connectivity
        // broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(connectivityReceiver, intentFilter,
                    RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(connectivityReceiver, intentFilter);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Set before super saves state, so no dialog is shown once the state is saved.
        inBackground = true;
        super.onSaveInstanceState(outState);
    }

    // UI View Actions
    protected void dismissConnectingDialog() {
        // Safe to call when no dialog was ever created or it is already gone.
        if (connectingDialog != null && connectingDialog.isShowing()) {
            connectingDialog.dismiss();
        }
    }

    protected void createSession() {
    }


    // Notifications
    protected void showConsultationNotification(Context ctx, String title, String message) {

        // All notification work happens in onServiceConnected, after the kill service is bound
        // with BIND_AUTO_CREATE. The service is also started, so it keeps running independently of
        // this binding.
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // Cast the binder to reach the bound service instance
                ConsultationNotificationKillService.LocalBinder binder =
                        (ConsultationNotificationKillService.LocalBinder) service;

                ConsultationNotificationKillService serv = (ConsultationNotificationKillService) binder.service;
                serv.startService(new Intent(ctx, ConsultationNotificationKillService.class));

                // The relaunch intent targets the concrete subclass, and SINGLE_TOP reuses an
                // instance already on top. Without a connection request it marks the launch as a
                // resume, matching the branch in onCreate.
                final Intent intent = new Intent(ctx, ConsultationBaseActivity.this.getClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                if (connectionRequest != null) {
                    intent.putExtra("arg_tele_connect_communication_connection_request",
                            connectionRequest);
                } else {
                    intent.putExtra("arg_tele_connect_communication_resume_request", true);
                }
                intent.putExtra("arg_tele_connect_additional_information", additionalInfo);

                // From Android 12 (S) a PendingIntent must declare its mutability. There,
                // FLAG_MUTABLE replaces FLAG_UPDATE_CURRENT rather than being added to it.
                int flag = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    flag = PendingIntent.FLAG_MUTABLE;
                }
                final PendingIntent pendingIntent =
                        PendingIntent.getActivity(ctx, 1900, intent, flag);
                NotificationCompat.Builder notificationSessionBuilder =
                        new NotificationCompat.Builder(ctx,
                                "1344").setContentTitle(
                                title).setContentText(message).setAutoCancel(true).setContentIntent(
                                pendingIntent).setTicker(title).clearActions().setSmallIcon(
                                DrawableIds.drawableNotificationIcon);
                NotificationManager mNotificationManager =
                        (NotificationManager) ctx.getSystemService(
                                Context.NOTIFICATION_SERVICE);

                // Configure the notification channel.
                NotificationChannel notificationChannel =
                        new NotificationChannel("1344",
                                "WelnoNia",
                                NotificationManager.IMPORTANCE_DEFAULT);

                notificationChannel.setDescription(
                        "Northwind WelnoNia Consultation");
                notificationChannel.setShowBadge(true);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(
                        Color.RED);
                mNotificationManager.createNotificationChannel(notificationChannel);
                Notification notification = notificationSessionBuilder.build();

                // FLAG_NO_CLEAR keeps "clear all" from removing the notification, while
                // setAutoCancel still removes it when tapped.
                notification.flags |= Notification.FLAG_NO_CLEAR;

                // Sets an ID for the notification
                int mNotificationId = ConsultationNotificationKillService.notificationId;
                // Issue the notification
                mNotificationManager.notify(mNotificationId, notification);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Intent bindIntent = new Intent(this, ConsultationNotificationKillService.class);
        bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
    }

    protected void cancelNotification() {

        NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(this);
        // Uses the same ID as the notify call, so this removes the consultation notification.
        notificationCompat.cancel(ConsultationNotificationKillService.notificationId);
    }

    protected void onResumeSession() {
    }

    /**
     * Passing null clears the session and skips syncing.
     */
    public void setSession(TeleCommBaseSession session) {
        this.session = session;
        if (this.session != null) {
            syncSessionInfo();
        }
    }

    private void syncSessionInfo() {
        // The direction of the copy depends on resumeRequest. A resume pulls info and names from
        // the stored session, since its intent carried none; a new call pushes the intent's values
        // into the session.
        if (this.resumeRequest) {
            this.additionalInfo = this.session.getInfo();
            this.sessionDisplayName = this.session.getDisplayName();
            this.myDisplayName = this.session.getMyDisplayName();
        } else {
            this.session.setDisplayName(this.sessionDisplayName);
            this.session.setMyDisplayName(this.myDisplayName);
            this.session.setInfo(this.additionalInfo);
        }
    }

    private boolean noDialogShowing() {
        return !hasDialogShowing();
    }

    private boolean hasDialogShowing() {
        return hasDialogInManager(getSupportFragmentManager());
    }

    // Recursively checks the fragment and its children for a dialog fragment.
    private boolean hasDialogInFragment(Fragment fragment) {

        // A DialogFragment at any depth counts, because the search recurses through each
        // fragment's child manager.
        if (fragment instanceof DialogFragment) {
            return true;
        }

        FragmentManager manager = fragment.getChildFragmentManager();
        return hasDialogInManager(manager);
    }

    private boolean hasDialogInManager(FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (hasDialogInFragment(fragment)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Static, so it holds no reference to the activity; it reaches the activity through the
     * fragment when the button is pressed.
     */
    private static class DialogResultHandler implements WelnoNiaDialog.TeleDialogListener {

        @Override
        public void onPositiveAction(Fragment frag, String sessionToken) {
            ConsultationBaseActivity.handleSessionAction(frag.getActivity(), sessionToken);
        }
    }

    /**
     * A null activity, as from a detached fragment, is ignored. Tokens not listed in the switch,
     * such as the offline error, fall through with no action.
     */
    public static void handleSessionAction(Activity act, String sessionToken) {

        if (act == null) {
            return;
        }

        switch (sessionToken) {

            // Ends the call only when the activity is a consultation screen; any other activity is
            // left alone.
            case "arg_tele_connect_source_session_end_connect": {
                if (act instanceof ConsultationBaseActivity) {
                    ((ConsultationBaseActivity) act).endConsultation(true);
                }
                break;
            }

            case "arg_tele_connect_source_session_ended":
            case "arg_tele_connect_source_my_technical_issue":
            case "arg_tele_connect_source_partner_technical_issue": {

                // Finishes the screen, then broadcasts a refresh carrying a flag to close the
                // waiting room.
                act.finish();
                final Intent refreshIntent = new Intent("com.evdabex.kardia.refresh");
                refreshIntent.putExtra("arg_close_waiting_room", true);
                act.sendBroadcast(refreshIntent);
                break;
            }
        }
    }

    private void showOfflineDialogIfNeeded(Context ctx) {
        // Avoids stacking the offline dialog over any dialog already showing, including an earlier
        // offline dialog.
        if (noDialogShowing()) {
            showOfflineErrorDialog();
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // check the internet connection
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network, which this
            // receiver treats as offline.
            if (activeNetwork == null) {
                networkLost = true;
                showOfflineDialogIfNeeded(context);
            } else {
                networkLost = false;
            }
        }
    }

    /**
     * Connects again with the fresh details that a retry fetched.
     */
    private class RetryCallback implements ConnectCallback {
        /**
         * Swaps in the retried request and calls the subclass's createSession directly, without
         * rechecking permissions or showing the connecting dialog again.
         */
        @Override
        public void onCompletion(Context context, TeleCommConnectionRequest request, boolean fromNotification) {
            connectionRequest = request;
            createSession();
        }
    }
}
