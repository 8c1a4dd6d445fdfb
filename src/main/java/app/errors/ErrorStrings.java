package app.errors;

import com.evdabex.aliveecg.R;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class ErrorStrings {
    public static int authError = R.string.authError;
    public static int networkError = R.string.networkError;
    public static int serverError = R.string.serverError;
}
