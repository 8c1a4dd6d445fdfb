/*
 * Tracks analytics sessions from activity lifecycle callbacks on one shared instance. A pause
 * schedules a session-end message one second later and any resume cancels it, so moving between
 * activities keeps a single session while leaving the app for longer ends it. The first resume
 * with no active session starts a new one and may begin a BpRepository auto transfer. The other
 * callbacks only log.
 */
package analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.repository.BpRepository;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.SplashActivity;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager;
import com.evdabex.aliveecg.kardiav2.MainActivity;

import timber.log.Timber;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class SessionTracker implements Application.ActivityLifecycleCallbacks {
    private static final SessionTracker instance = new SessionTracker();

    /**
     * Built with the no-argument Handler constructor during class initialisation, so its messages
     * run on the looper of that thread.
     */
    private final SessionHandler handler;

    public static final long sessionTimeoutMs = TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS);

    private boolean sessionActive;

    private SessionTracker() {
        handler = new SessionHandler(this);
    }

    public synchronized static SessionTracker getInstance() {
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Timber.d("onActivityCreated: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Timber.d("onActivityDestroyed: %s", activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Timber.d("onActivityPaused: %s", activity.getClass().getSimpleName());
        // Example: another activity resuming 400 ms after this pause removes the message; a resume
        // after 1500 ms finds the session already ended and starts a new one.
        handler.sendEmptyMessageDelayed(SessionHandler.DID_RESIGN_ACTIVE, sessionTimeoutMs);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Timber.d("onActivityResumed: " + activity.getClass().getSimpleName());
        // Removes every pending end message, including several queued by repeated pauses.
        handler.removeMessages(SessionHandler.DID_RESIGN_ACTIVE);

        if (!sessionActive) {
            Timber.d("Starting new session");
            sessionActive = true;

            AnalyticsTracker.startSession();

            // Needs the bp_auto_sync preference (default false), paired devices, and a
            // SplashActivity or MainActivity; a session started by any other activity skips the
            // transfer.
            if(AppPreferencesActivity.getDefaultPrefsForContext(activity).getBoolean("bp_auto_sync",false) && IxdadexDeviceManager.getInstance().hasPairedDevices() && (activity instanceof SplashActivity || activity instanceof MainActivity)){
                // ignoreElements drops emitted items and onErrorComplete turns any error into
                // completion, so the subscribe with no error handler never receives an error; the
                // returned Disposable is not kept here.
                BpRepository.getInstance(activity).startAutoTransfer()
                        .ignoreElements()
                        .onErrorComplete()
                        .subscribe();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Timber.d("onActivitySaveInstanceState: %s", activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Timber.d("onActivityStarted: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Timber.d("onActivityStopped: %s", activity.getClass().getSimpleName());
    }

    private static class SessionHandler extends Handler {

        static final int DID_RESIGN_ACTIVE = 1;

        private final WeakReference<SessionTracker> ownerRef;

        SessionHandler(SessionTracker owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DID_RESIGN_ACTIVE) {
                Timber.d("Ending Session");
                AnalyticsTracker.endSession();

                SessionTracker owner = ownerRef.get();
                // The reference is empty only if the tracker was collected; clearing the flag
                // after endSession makes the next resume start a fresh session.
                if (owner != null) {
                    owner.sessionActive = false;
                }
            }
        }
    }
}
