/*
 * Collects view ids as public static int fields so other code can refer to them through this
 * class. Three are fixed integer literals; the rest copy the R.id values of the same names.
 */
package app.res;

import com.evdabex.aliveecg.R;

public final class Ids {
    /**
     * These three are integer literals rather than R.id references, so their values do not follow
     * the ids the resource build assigns.
     */
    public static int dialogIconId = 2131364233;
    public static int dialogButtonId = 2131366204;
    public static int dialogTextId = 2131367307;
    /**
     * Copied from R.id when the class is initialised. The fields are not final, so any code can
     * reassign them, and later readers then see the new value.
     */
    public static int action = R.id.action;
    public static int additional_health_detail_cta = R.id.additional_health_detail_cta;
    public static int additional_health_detail_header = R.id.additional_health_detail_header;
    public static int bottomText = R.id.bottomText;
    public static int button_negative = R.id.button_negative;
    public static int button_positive = R.id.button_positive;
    public static int capturing_indicator = R.id.capturing_indicator;
    public static int checkbox_alcohol = R.id.checkbox_alcohol;
    public static int checkbox_caffeine = R.id.checkbox_caffeine;
    public static int checkbox_drugs = R.id.checkbox_drugs;
    public static int checkbox_exercise = R.id.checkbox_exercise;
    public static int checkbox_smoking = R.id.checkbox_smoking;
    public static int date_container = R.id.date_container;
    public static int device_detail = R.id.device_detail;
    public static int device_icon = R.id.device_icon;
    public static int device_name = R.id.device_name;
    public static int device_name_text = R.id.device_name_text;
    public static int family_history = R.id.family_history;
    public static int family_history_label = R.id.family_history_label;
    public static int header_appointment_step_counter = R.id.header_appointment_step_counter;
    public static int help_button = R.id.help_button;
    public static int icon = R.id.icon;
    public static int indicator_dots_container = R.id.indicator_dots_container;
    public static int intakeTermsFragment = R.id.intakeTermsFragment;
    public static int lifestyle_text = R.id.lifestyle_text;
    public static int main_button_back_logout = R.id.main_button_back_logout;
    public static int name_text = R.id.name_text;
    public static int other_container = R.id.other_container;
    public static int other_input_box = R.id.other_input_box;
    public static int retry_button = R.id.retry_button;
    public static int scheduledFragment = R.id.scheduledFragment;
    public static int selected_background_layout = R.id.selected_background_layout;
    public static int selected_other_value = R.id.selected_other_value;
    public static int selected_surgery_date_value = R.id.selected_surgery_date_value;
    public static int status_text = R.id.status_text;
    public static int subtitle = R.id.subtitle;
    public static int surgery_date_input = R.id.surgery_date_input;
    public static int title = R.id.title;
    public static int video_view = R.id.video_view;
    /**
     * Each field is a plain int, with no check that a view with that id exists in a given layout.
     * findViewById returns null for an id the inflated layout lacks.
     */
    public static int wave_background = R.id.wave_background;
}
