/*
 * Holds just a private log tag from its class; subclasses see nothing of it.
 */
package app.settings2;

import app.debuglog.DebugLog;

public class SettingsBase {
    private static final String TAG = DebugLog.buildTag(SettingsBase.class);
}
