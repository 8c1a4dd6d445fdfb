/*
 * Holds four drawable resource ids from the app's R class in mutable static fields, so callers can
 * read them without referencing R directly.
 */
package res.attrs;

public final class DrawableIds {
    public static int drawableOne = app.R.drawable.common_google_signin_btn_icon_dark;
    public static int drawableTwo = app.R.drawable.common_google_signin_btn_icon_dark_disabled;
    public static int drawableThree = app.R.drawable.common_google_signin_btn_icon_dark_focused;
    public static int drawableFour = app.R.drawable.common_google_signin_btn_icon_dark_normal;
}
