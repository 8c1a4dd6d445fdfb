package app.device;

import android.content.ContentResolver;
import android.provider.Settings;

public class AnimatorScaleReader {

    /**
     * Returns the animator duration scale from the global settings, or 1 if it is not set.
     */
    public float getAnimatorDurationScale(ContentResolver contentResolver) {
        // When the setting is absent, 1.0 is returned instead of zero or an exception.
        return Settings.Global.getFloat(contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
    }
}
