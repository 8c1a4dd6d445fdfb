package core;

import com.evdabex.aliveecg.R;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class Drawables {
    public static int battery_critical = R.drawable.battery_critical;
    public static int ecg_wave = R.drawable.ecg_wave;
    public static int first_time_access_info_background = R.drawable.first_time_access_info_background;
    public static int ic_check_circle = R.drawable.ic_check_circle;
    public static int ic_diagram_first = R.drawable.ic_diagram_first;
    public static int ic_diagram_fourth = R.drawable.ic_diagram_fourth;
    public static int ic_diagram_second = R.drawable.ic_diagram_second;
    public static int ic_diagram_third = R.drawable.ic_diagram_third;
    public static int ic_electrical_interference = R.drawable.ic_electrical_interference;
    public static int ic_permission = R.drawable.ic_permission;
    public static int ic_nfc_error = R.drawable.ic_nfc_error;
    public static int ic_uncheck_circle = R.drawable.ic_uncheck_circle;
    public static int surgical_history_selected_background = R.drawable.surgical_history_selected_background;
    public static int timerShadow = R.drawable.timer_shadow;
}
