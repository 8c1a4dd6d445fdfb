package res;

import com.evdabex.aliveecg.R;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class CommonIds {
    public static int back_button = R.id.back_button;
    public static int cleaning_help_link = R.id.cleaning_help_link;
    public static int close_button = R.id.close_button;
    public static int ekg_legend_btn = R.id.ekg_legend_btn;
    public static int fragment_container = R.id.fragment_container;
    public static int title_text = R.id.title_text;
    public static int unreadable_view = R.id.unreadable_view;
    public static int v2_group = R.id.v2_group;
}
