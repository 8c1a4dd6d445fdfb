package res;

import com.evdabex.aliveecg.R;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class CommonColors {
    public static int dialog_accent = R.color.dialog_accent;
    public static int grey_60 = R.color.grey_60;
    public static int kcolor_file_bottom_bg = R.color.kcolor_file_bottom_bg;
    public static int kcolor_normal = R.color.kcolor_normal;
}
