/*
 * Provides the common base for the app's activities, handling logout, auth-failure prompts,
 * network-loss notices and in-app snackbars. Receivers and the network callback are tied to the
 * lifecycle: the auth-failure receiver is live only between onResume and onPause, the network
 * callback between onCreate/onStart and onStop, and the logout receiver from logout() until it
 * fires or onStop. Every snackbar shown through showSnackBar is stored in one field, so the
 * network callback's onAvailable dismisses whichever snackbar is current, not only the no-network
 * one. Logout flows through SyncManager and returns by broadcast to logoutReceiver, which leads to
 * the splash screen or the account-deletion dialog.
 */
package com.evdabex.aliveecg;

import kotlin.Unit;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.alarm.CustomSnackbar;
import app.repository.CarePlanRepository;
import analytics.ViewUtils2;
import logging.Logger2;

import com.evdabex.aliveecg.kardiav2.ui.profile.AccountDeletionDialog;
import com.evdabex.data.models.CarePlanDailyTask;
import com.evdabex.sync.SyncManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import io.reactivex.schedulers.Schedulers;

public abstract class BaseActivity extends AppCompatActivity {
    public static final String CHECK_DAILY_TASK = "CHECK_DAILY_TASK";
    /**
     * Integer tag marking the snackbar container added to the content view; findViewWithTag
     * matches it by equals on the boxed value, so one container is added per content view.
     */
    private final int SNACK_BAR_VIEW_TAG = 1378;

    private static final boolean CREATE_SECURE_WINDOWS = false;

    public static final String SELECTED_DATE = "SELECTED_DATE";

    private CustomSnackbar noNetworkSnackBar;
    private View.OnClickListener noNetworkSnackBarOnClick;

    private Handler mLogoutHandler;

    /**
     * Set by logout() and read later by logoutReceiver to choose between the account-deletion
     * dialog and the splash screen.
     */
    private boolean isAccountDeleted = false;

    /**
     * Guards registerNetworkReceiver so that the calls from both onCreate and onStart register the
     * callback only once; onStop clears it so the next onStart registers again.
     */
    private boolean isNetworkCallbackRegistered = false;

    public final AliveECGApp app() {
        return (AliveECGApp) getApplication();
    }

    /**
     * Clears SyncManager's pending logout state, then starts the splash screen with
     * NEW_TASK|CLEAR_TASK so it becomes the root of a fresh task and no earlier activity stays on
     * the back stack.
     */
    protected void backToSplash() {
        Logger2.debug("backToSplash() called");
        SyncManager.getInstance().clearLogout();

        Intent i = new Intent(this, SplashActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * Saves a CarePlanDailyTask passed as a parcelable extra under CHECK_DAILY_TASK in the
     * launching intent; if taskCheck is false or the extra is absent nothing happens, and any
     * failure, such as a cast error or a repository exception, is logged and swallowed.
     */
    protected void checkDailyTaskInDb(Boolean taskCheck) {
        if (taskCheck) {
            try {
                final Intent intent = getIntent();
                final Parcelable checkDailyTasks = intent.getParcelableExtra(CHECK_DAILY_TASK);
                if (checkDailyTasks != null) {
                    CarePlanRepository.getInstance().saveDailyTask((CarePlanDailyTask) checkDailyTasks);
                }
            } catch (Exception e) {
                Logger2.error(e, "Checking Daily Task in Db failed");
            }

        }
    }

    /**
     * A new RelativeLayout is built on each call, but it is attached only when no view with the
     * tag exists yet; the zero values leave the left, top and right rules off, while the nonzero
     * value turns on bottom alignment.
     */
    private void prepareSnackBar(final ViewGroup viewGroup) {
        RelativeLayout content = new RelativeLayout(viewGroup.getContext());
        if (viewGroup.findViewWithTag(SNACK_BAR_VIEW_TAG) == null) {
            content.setTag(SNACK_BAR_VIEW_TAG);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, android.R.id.content);
            content.setLayoutParams(params);
            viewGroup.addView(content);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLogoutHandler = new Handler();
        // Registers the network callback early; the registration in onStart is then skipped
        // because the flag is already set.
        registerNetworkReceiver();
    }

    public void handleEdgeToEdgeContent(ViewGroup content) {
        ViewUtils2.applyWindowInsets(content);
    }

    /**
     * An empty triggerId only changes suppression; any other value is logged as an analytics event
     * of that name and also fires an in-app messaging trigger with it. triggerId must not be null.
     */
    public void inAppMessagingInitialization(boolean messagesSuppressed, String triggerId) {
        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(messagesSuppressed);
        if (!triggerId.equals("")) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getApplicationContext());
            analytics.logEvent(triggerId, null);
            FirebaseInAppMessaging.getInstance().triggerEvent(triggerId);
        }
    }


    /**
     * Shows a non-cancelable progress dialog, then registers logoutReceiver before scheduling the
     * logout so the completion broadcast is caught. The auth-failure receiver is dropped so that
     * no login prompt starts during logout, and the scheduled logout runs on the io scheduler with
     * errors turned into completion.
     */
    public void logout(boolean isAccountDeleted) {
        Logger2.info("logout() called");
        inAppMessagingInitialization(true, "");
        this.isAccountDeleted = isAccountDeleted;
        ProgressDialog progress = new ProgressDialog(this, ThemeStyleIds.progressDialogTheme);
        progress.setMessage(getString(StringResources.loggingOutMessage));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();

        app().registerLocalReceiver("com.evdabex.aliveecg.ACTION_LOGOUT", logoutReceiver);
        app().unregisterReceiver(promptLoginOnAuthFail);
        SyncManager.getInstance().scheduleLogout().onErrorComplete().subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
    protected void onPause() {
        app().unregisterReceiver(promptLoginOnAuthFail);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        app().registerLocalReceiver("com.evdabex.aliveecg.ACTION_UNAUTHORIZED_PERMANENT", promptLoginOnAuthFail);
    }

    @Override
    protected void onStart() {
        registerNetworkReceiver();
        super.onStart();
    }

    @Override
    protected void onStop() {
        app().unregisterReceiver(logoutReceiver);
        // Removes every pending callback and message from the handler, because passing null as the
        // token matches all of them.
        mLogoutHandler.removeCallbacksAndMessages(null);
        unregisterNetworkReceiver();
        super.onStop();
    }

    /**
     * ConnectivityManager calls these methods off the main thread, so onAvailable posts its UI
     * work with runOnUiThread; onLost needs no such step because showSnackBar posts itself.
     */
    ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onAvailable(Network network) {
            Logger2.debug("Network Available");
            runOnUiThread(() -> {
                if (noNetworkSnackBar != null) {
                    noNetworkSnackBar.dismiss();
                }
            });
        }

        @Override
        public void onLost(Network network) {
            Logger2.debug("Network Lost");
            showSnackBarError(getString(StringResources.noNetworkMessage),
                    getString(StringResources.noNetworkButton),
                    v -> dismissSnackBar(v));
        }

        // Runs as the caller listener inside the wrapper built by showSnackBar, which then
        // dismisses the same snackbar a second time.
        private void dismissSnackBar(View v) {
            noNetworkSnackBar.dismiss();
        }
    };

    /**
     * Expects the login activity's Intent as a parcelable extra named "intent" and starts it for a
     * result with request code 60007; a broadcast without that extra is ignored.
     */
    private final BroadcastReceiver promptLoginOnAuthFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.debug("Auth was pretty failed.");
            Intent login = intent.getParcelableExtra("intent");
            if (login != null) {
                startActivityForResult(login, 60007);
            }
        }
    };

    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.debug("logoutReceiver: User logged out");
            // Unregisters itself first, so a repeated logout broadcast is not handled twice by
            // this activity.
            app().unregisterReceiver(this);
            if (isAccountDeleted) {
                showAccountDeletionFragment();
            } else {
                backToSplash();
            }
        }
    };

    private void registerNetworkReceiver() {
        if (isNetworkCallbackRegistered) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        manager.registerDefaultNetworkCallback(networkCallback);
        isNetworkCallbackRegistered = true;
    }

    private void unregisterNetworkReceiver() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        manager.unregisterNetworkCallback(networkCallback);
        isNetworkCallbackRegistered = false;
    }

    private void showAccountDeletionFragment() {
        // The callback returns Unit.INSTANCE because the dialog takes a Kotlin function that
        // returns Unit; backToSplash runs only once the dialog invokes it.
        new AccountDeletionDialog(() -> {
            backToSplash();
            return Unit.INSTANCE;
        }).show(getSupportFragmentManager(), "account_deletion_in_progress");
    }

    /**
     * SnackBar
     */
    public void showSnackBar(CustomSnackbar.SnackbarMessage message, View.OnClickListener onClickListener) {
        // Posted to the UI thread so that callers on other threads, such as the network callback,
        // can use it. The wrapper runs the caller's listener and then dismisses, and any snackbar
        // already shown is dismissed before the new one is built.
        runOnUiThread(() -> {
            final Window window = getWindow();
            final View content = window.findViewById(android.R.id.content);
            final ViewGroup parentView = (ViewGroup) content;
            prepareSnackBar(parentView);

            noNetworkSnackBarOnClick = v -> {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                if (noNetworkSnackBar != null) {
                    noNetworkSnackBar.dismiss();
                }
            };
            if (noNetworkSnackBar != null && noNetworkSnackBar.isShown()) {
                noNetworkSnackBar.dismiss();
            }
            // ErrorMessage gives an indefinite snackbar with its icon, WarningMessage a
            // highlighted one without an icon, and PositiveMessage a custom-colour one. A message
            // of any other type leaves the field holding the previous snackbar, which is then
            // shown again.
            if (message instanceof CustomSnackbar.SnackbarMessage.ErrorMessage) {
                CustomSnackbar.SnackbarMessage.ErrorMessage errorMessage = (CustomSnackbar.SnackbarMessage.ErrorMessage) message;
                noNetworkSnackBar = CustomSnackbar.Companion.makeIndefinite(errorMessage.getIcon(), errorMessage.getText(), errorMessage.getButtonText(), noNetworkSnackBarOnClick, parentView);
            } else if (message instanceof CustomSnackbar.SnackbarMessage.WarningMessage) {
                CustomSnackbar.SnackbarMessage.WarningMessage warningMessage = (CustomSnackbar.SnackbarMessage.WarningMessage) message;
                noNetworkSnackBar = CustomSnackbar.Companion.makeHighlighted(null, warningMessage.getText(), warningMessage.getButtonText(), noNetworkSnackBarOnClick, parentView);
            } else if (message instanceof CustomSnackbar.SnackbarMessage.PositiveMessage) {
                CustomSnackbar.SnackbarMessage.PositiveMessage positiveMessage = (CustomSnackbar.SnackbarMessage.PositiveMessage) message;
                noNetworkSnackBar = CustomSnackbar.Companion.makeCustomColor(positiveMessage.getIcon(), positiveMessage.getText(), positiveMessage.getButtonText(), noNetworkSnackBarOnClick, parentView, null);
            }

            if (noNetworkSnackBar != null) {
                noNetworkSnackBar.show();
            }
        });
    }


    public void showSnackBarError(String text, String button, View.OnClickListener onClickListener) {
        showSnackBar(new CustomSnackbar.SnackbarMessage.ErrorMessage(text, button, null),
                onClickListener);
    }

    public void showSnackBarErrorWithIcon(Drawable icon,
                                          String text,
                                          String button,
                                          View.OnClickListener onClickListener) {
        showSnackBar(new CustomSnackbar.SnackbarMessage.ErrorMessage(text, button, icon),
                onClickListener);
    }

    public void showSnackBarPositive(String text, String button, View.OnClickListener onClickListener) {
        showSnackBar(new CustomSnackbar.SnackbarMessage.PositiveMessage(text, button, null),
                onClickListener);
    }

    /**
     * Uses a PositiveMessage with a null button text, so only the icon and text are passed on.
     */
    public void showSnackBarWithIcon(Drawable icon,
                                     String text,
                                     View.OnClickListener onClickListener) {
        showSnackBar(new CustomSnackbar.SnackbarMessage.PositiveMessage(text, null, icon),
                onClickListener);
    }
}
