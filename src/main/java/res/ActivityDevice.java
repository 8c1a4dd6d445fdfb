package res;

import com.evdabex.aliveecg.R;

/** Drawables of the message dialog: button backgrounds and the icons above the title. */
public final class ActivityDevice {
    public static int J = R.drawable.modal_button_positive;
    public static int L = R.drawable.modal_button_negative;
    public static int x = android.R.drawable.ic_dialog_alert;
    public static int y = android.R.drawable.ic_dialog_alert;
    public static int z = android.R.drawable.ic_dialog_alert;
    public static int A = android.R.drawable.ic_dialog_alert;
    public static int B = R.drawable.checkmark;
    public static int C = android.R.drawable.stat_sys_warning;
    public static int k = R.drawable.ic_close_red_18dp;
}
