/*
 * Holds three literal ints plus two read from the imported R.style fields during StyleIds class
 * initialization.
 */
package app.resources2;

import com.evdabex.aliveecg.R;

/** Style resource ids. */
public final class StyleIds {
    public static int styleRefA = 2132083605;
    public static int styleRefB = 2132083617;
    public static int styleRefC = 2132083618;
    public static int alert_dialog_theme = R.style.alert_dialog_theme;
    public static int dialogTheme = R.style.dialogTheme;
}
