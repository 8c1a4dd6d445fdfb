/*
 * Supplies the OS release, a fixed platform name and a random per-install identifier. The
 * identifier is cached in a static field and persisted in a private SharedPreferences file, so it
 * stays stable across launches until resetUniqueId clears both copies.
 */
package app.identity2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class DeviceInfo {

    private static String uniqueId;

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getUniqueId(Context context) {
        if (uniqueId == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(
                    "PREF_UNIQUE_ID", Context.MODE_PRIVATE);

            // A value stored by an earlier launch wins, so a new UUID is generated only when none
            // has been saved.
            uniqueId = sharedPrefs.getString("PREF_UNIQUE_ID", null);

            if (uniqueId == null) {
                uniqueId = UUID.randomUUID().toString();

                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("PREF_UNIQUE_ID", uniqueId);
                // apply queues the write without blocking; the static cache already holds the
                // value for later calls.
                editor.apply();
            }
        }
        return uniqueId;
    }

    public static void resetUniqueId(Context context){
        // The cache must be cleared as well as the stored key, or getUniqueId would keep returning
        // the old id.
        uniqueId = null;
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                "PREF_UNIQUE_ID", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.remove("PREF_UNIQUE_ID");
        editor.apply();
    }

    public static String getPlatform() {
        return "android";
    }
}
