/*
 * ApiCallback extension that receives a string settings map and, separately, a status with a
 * message.
 */
package app.attrs;

import java.util.HashMap;

public interface SettingsListener extends ApiCallback {
    void onSettings(HashMap<String, String> settings);
    void onStatus(Boolean result, String message);

}
