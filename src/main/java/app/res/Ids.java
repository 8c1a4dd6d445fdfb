package app.res;

/**
 * Fields are not final, so these ids can be reassigned at runtime, unlike compile-time constants.
 */
public final class Ids {
    public static int dialogIconId = 2131364233;
    public static int dialogButtonId = 2131366204;
    public static int dialogTextId = 2131367307;
}
