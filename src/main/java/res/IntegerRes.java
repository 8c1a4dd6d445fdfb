package res;

import com.evdabex.aliveecg.R;

/**
 * Integer resource ids that the callers reach by name, held as public static fields.
 */
public final class IntegerRes {
    public static int RECONNECTION_DELAY = R.integer.reconnection_delay;
    public static int RECONNECTION_DELAY_MAX = R.integer.reconnection_delay_max;
    public static int RECONNECTION_ATTEMPTS = R.integer.reconnection_attempts;
}
