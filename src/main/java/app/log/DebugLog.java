package app.log;

import android.util.Log;

public abstract class DebugLog {
    public static Boolean ENABLED = true;

    public static void debug(String tagName, String msg) {
        if (ENABLED)
            Log.d("👨🏻‍💻 StethIOSDK " + tagName + " ", msg);
    }

    public static void error(String tagName, String msg) {
        if (ENABLED)
            Log.e("❌ StethIOSDK " + tagName + " ", msg);
    }

    public static void info (String tagName, String msg) {
        if (ENABLED)
            Log.i("ℹ️ StethIOSDK " + tagName + " ", msg);
    }
}
