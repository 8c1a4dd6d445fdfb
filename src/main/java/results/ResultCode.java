package results;

/**
 * Result codes used in the application
 */
public enum ResultCode {
    /**
     * Only the constant names carry meaning; UNKNOWN is declared first, so its ordinal is 0.
     */
    UNKNOWN,
    SUCCESS,
    IGNORE,
    ABNORMAL_STATE
}
