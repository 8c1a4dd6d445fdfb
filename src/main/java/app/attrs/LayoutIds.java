package app.attrs;

/**
 * These fields are public static and not final, so any code may reassign them.
 */
public final class LayoutIds {
    public static int layoutRes1 = 2130903067;
    public static int layoutRes2 = 2130903068;
}
