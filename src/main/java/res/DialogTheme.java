package res;

import com.evdabex.aliveecg.ThemeStyleIds;

/** Themes of the message dialog: b is its frameless dialog theme. */
public final class DialogTheme {
    public static int b = ThemeStyleIds.dialogStyle;
}
