/*
 * Timber tree that records each log call in the Crashlytics log, prefixed by its numeric priority
 * and tag.
 */
package analytics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

// Forwards log messages to Crashlytics
public class CrashlyticsLogTree extends Timber.Tree {
    @Override
    protected void log(int level, String tag, String message, Throwable throwable) {
        if (throwable != null) {
            FirebaseCrashlytics.getInstance().log(level + ": " + tag + "//" + message + " //" + throwable);
        }
        else {
            // Example: a warning (Android priority 5) tagged Net with message timeout is logged as
            // "5: Net//timeout".
            FirebaseCrashlytics.getInstance().log(level + ": " + tag + "//" + message);
        }
    }
}
