/*
 * Exposes one dimension resource id from the app's R class.
 */
package res.dimens;

public final class DimenIds {
    public static int dimenResId = app.R.dimen.gnt_action_bar_height;
}
