/*
 * Static table of resource ids for layouts and arrays: two are integer literals, and the others
 * reference the generated R class.
 */
package app.attrs;

import com.evdabex.aliveecg.R;

public final class LayoutIds {
    public static int layoutRes1 = 2130903067;
    public static int layoutRes2 = 2130903068;
    public static int dropdown_item = R.layout.dropdown_item;
    public static int fragmentCollectFeedback = R.layout.fragment_collect_feedback;
    public static int fragmentEcgGraph = R.layout.fragment_ecg_graph;
    public static int fragment_view_upcoming_appointment_details = R.layout.fragment_view_upcoming_appointment_details;
    public static int item_reason = R.layout.item_reason;
    /**
     * These two fields hold R.array ids rather than layout ids, although the rest of the class
     * holds layouts.
     */
    public static int location_code_us_array = R.array.location_code_us_array;
    public static int location_name_us_array = R.array.location_name_us_array;
}
