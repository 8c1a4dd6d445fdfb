package theme;

import com.evdabex.aliveecg.R;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class ThemeColors {
    public static int credit_text = R.color.credit_text;
    public static int text_secondary = R.color.text_secondary;
    public static int toggleUncheckedTextColor = R.color.toggleUncheckedTextColor;
}
