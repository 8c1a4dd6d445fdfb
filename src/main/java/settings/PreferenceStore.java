package settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences, kept apart from the app's default preferences.
 */
public final class PreferenceStore {
    private PreferenceStore() {
    }

    public static SharedPreferences of(Context context) {
        return context.getApplicationContext().getSharedPreferences("evdabex_sdk", Context.MODE_PRIVATE);
    }
}
