package shared;

import com.evdabex.aliveecg.R;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class SharedStrings {
    public static int systemAlertMessage = R.string.systemAlertMessage;
    public static int systemAlertTitle = R.string.systemAlertTitle;
}
