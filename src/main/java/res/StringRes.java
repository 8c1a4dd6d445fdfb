package res;

import com.evdabex.aliveecg.R;

/**
 * String resource ids that the callers reach by name, held as public static fields.
 */
public final class StringRes {
    public static int RANDOMIZATION_FACTOR = R.string.randomization_factor;
    public static int NOT_CONNECTED = R.string.not_connected;
}
