/*
 * Sends debug output to Android's logcat only when a switch is on, tagging each entry with the
 * caller class's simple name and prefixing a fixed marker string. The switch is read once from a
 * system property when the class loads.
 */
package app.debug;

import android.util.Log;

public final class DebugLog {

    /**
     * Read once at class initialisation, with the property defaulting to "false". Any value other
     * than "true" (case ignored) leaves logging off, and changing the property later has no
     * effect.
     */
    private static boolean enabled = Boolean.valueOf(System.getProperty("magnes.debug.mode", Boolean.FALSE.toString()));

    // type: 0 = debug, 1 = info, 2 = warning, 3 = error
    public static void log(Class<?> target, int type, String message) {
        if (!enabled)
            return;

        // Type values outside 0 to 3 match no case, so nothing is logged.
        switch (type) {
            case 0:
                Log.d(target.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + message);
                break;

            case 1:
                Log.i(target.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + message);
                break;

            case 2:
                Log.w(target.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + message);
                break;

            case 3:
                if (enabled) {
                    Log.e(target.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + message);
                }
                break;
        }
    }

    public static void logThrowable(Class<?> target, int type, Throwable throwable) {
        if (!enabled)
            return;

        // Same levels as log, but the text is the throwable's message, which may be null, and the
        // stack trace is handed to logcat as well.
        switch (type) {
            case 0:
                Log.d(target.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + throwable.getMessage(), throwable);
                break;

            case 1:
                Log.i(target.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + throwable.getMessage(), throwable);
                break;

            case 2:
                Log.w(target.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + throwable.getMessage(), throwable);
                break;

            case 3:
                if (enabled) {
                    Log.e(target.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + throwable.getMessage(), throwable);
                }
                break;
        }
    }

}
