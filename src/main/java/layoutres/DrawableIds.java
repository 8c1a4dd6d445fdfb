/*
 * Drawable resource identifiers kept as fixed integers in public static fields.
 */
package layoutres;

public final class DrawableIds {
    public static int iconPrimary = 2131165517;
    public static int iconSecondary = 2131165518;
    public static int iconTertiary = 2131165519;
}
