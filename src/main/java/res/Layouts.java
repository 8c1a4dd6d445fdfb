package res;

import com.evdabex.aliveecg.R;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class Layouts {
    public static int actionFragment = R.layout.action_fragment;
    public static int additional_health_details_layout = R.layout.additional_health_details_layout;
    public static int fragment_battery_error = R.layout.fragment_battery_error;
    public static int fragment_ecg_record = R.layout.fragment_ecg_record;
    public static int item_device_list = R.layout.item_device_list;
    public static int recordFragment = R.layout.record_fragment;
    public static int surgical_history_item = R.layout.surgical_history_item;
}
