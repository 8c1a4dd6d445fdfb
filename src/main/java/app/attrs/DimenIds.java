package app.attrs;

/**
 * These are not final, so they cannot be case labels, and any code may reassign them.
 */
public final class DimenIds {
    public static int dimenRes1 = 2131165267;
    public static int dimenRes2 = 2131166400;
    public static int dimenRes3 = 2131166401;
    public static int dimenRes4 = 2131166451;
    public static int dimenRes5 = 2131166460;
    public static int dimenRes6 = 2131166462;
}
