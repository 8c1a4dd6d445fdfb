/*
 * Gathers layout references into public static int fields that other code reads by name. The first
 * run of fields holds bare integer literals, which stay the same whatever R contains, so they have
 * to be kept in step with the generated resources by hand. The last run copies values out of
 * R.layout when this class initializes, so those take whatever R.layout holds at that moment. None
 * of the fields is final, so any code can reassign one and every later reader sees the new value.
 * There are no methods, and each field is read on its own.
 */
package app.attrs;

import com.evdabex.aliveecg.R;

/**
 * The fields are neither final nor compile-time constants, so javac does not inline them into
 * callers. Each read goes through this class, and the first read triggers its static
 * initialization, which evaluates the R.layout references below in declaration order. For the same
 * reason none of these fields can be used as a case label in a switch.
 */
public final class StringIds2 {

    /**
     * In this block the name suffix is only a label and the value is whatever literal is written
     * here, so changing one does not change the other.
     */
    public static int layout_7f0d0028 = 2131558440;
    public static int layout_7f0d005d = 2131558493;
    public static int layout_7f0d0064 = 2131558500;
    public static int layout_7f0d006e = 2131558510;
    public static int layout_7f0d006f = 2131558511;
    public static int layout_7f0d0070 = 2131558512;
    public static int layout_7f0d0071 = 2131558513;
    public static int layout_7f0d0072 = 2131558514;
    public static int layout_7f0d0073 = 2131558515;
    public static int layout_7f0d007b = 2131558523;
    public static int layout_7f0d0088 = 2131558536;
    public static int layout_7f0d008a = 2131558538;
    public static int layout_7f0d0094 = 2131558548;
    public static int layout_7f0d00a1 = 2131558561;
    public static int layout_7f0d00a2 = 2131558562;
    public static int layout_7f0d00a3 = 2131558563;
    public static int layout_7f0d00a4 = 2131558564;
    public static int layout_7f0d00aa = 2131558570;
    public static int layout_7f0d00ab = 2131558571;
    public static int layout_7f0d00ac = 2131558572;
    public static int layout_7f0d00ad = 2131558573;
    public static int layout_7f0d010b = 2131558667;
    public static int layout_7f0d0129 = 2131558697;
    public static int layout_7f0d012b = 2131558699;
    public static int layout_7f0d0131 = 2131558705;
    public static int layout_7f0d0153 = 2131558739;
    public static int layout_7f0d0154 = 2131558740;
    public static int layout_7f0d0155 = 2131558741;
    public static int layout_7f0d0161 = 2131558753;
    public static int layout_7f0d0165 = 2131558757;
    public static int layout_7f0d016f = 2131558767;
    public static int layout_7f0d0172 = 2131558770;
    public static int layout_7f0d0173 = 2131558771;
    public static int layout_7f0d0185 = 2131558789;
    public static int layout_7f0d01b0 = 2131558832;
    public static int layout_7f0d01b4 = 2131558836;
    public static int layout_7f0d01c4 = 2131558852;
    public static int layout_7f0d01d4 = 2131558868;
    public static int layout_7f0d01d7 = 2131558871;
    public static int layout_7f0d01dc = 2131558876;
    public static int layout_7f0d01de = 2131558878;
    public static int layout_7f0d01e4 = 2131558884;
    public static int layout_7f0d01eb = 2131558891;
    public static int layout_7f0d01ed = 2131558893;
    public static int layout_7f0d01f5 = 2131558901;
    public static int layout_7f0d0231 = 2131558961;
    public static int layout_7f0d0234 = 2131558964;
    public static int layout_7f0d0236 = 2131558966;
    public static int layout_7f0d0255 = 2131558997;
    public static int layout_7f0d0260 = 2131559008;
    public static int layout_7f0d0261 = 2131559009;
    public static int layout_7f0d0274 = 2131559028;

    /**
     * The blank line above marks no change in kind: these are still literal fields. Values rise
     * through the whole literal run, so a new one can be placed by its value.
     */
    public static int layout_7f0d0275 = 2131559029;
    public static int layout_7f0d0276 = 2131559030;
    public static int layout_7f0d0277 = 2131559031;
    public static int layout_7f0d0278 = 2131559032;
    public static int layout_7f0d0279 = 2131559033;
    public static int layout_7f0d027a = 2131559034;
    public static int layout_7f0d027b = 2131559035;
    public static int layout_7f0d0298 = 2131559064;
    public static int layout_7f0d0299 = 2131559065;
    public static int layout_7f0d029a = 2131559066;
    public static int layout_7f0d029b = 2131559067;
    public static int layout_7f0d029d = 2131559069;
    public static int layout_7f0d02d2 = 2131559122;
    public static int layout_7f0d02de = 2131559134;
    public static int layout_7f0d02ed = 2131559149;
    public static int layout_7f0d0322 = 2131559202;
    public static int layout_7f0d036c = 2131559276;
    public static int layout_7f0d036d = 2131559277;
    public static int layout_7f0d036e = 2131559278;
    public static int layout_7f0d036f = 2131559279;
    public static int layout_7f0d0392 = 2131559314;
    public static int layout_7f0d0393 = 2131559315;
    public static int layout_7f0d0396 = 2131559318;
    public static int layout_7f0d03a5 = 2131559333;
    public static int layout_7f0d03c9 = 2131559369;
    public static int layout_7f0d03cb = 2131559371;
    public static int layout_7f0d03cc = 2131559372;
    public static int layout_7f0d03cd = 2131559373;
    public static int layout_7f0d03ce = 2131559374;
    public static int layout_7f0d03d4 = 2131559380;
    public static int layout_7f0d03d5 = 2131559381;
    public static int layout_7f0d03d6 = 2131559382;
    public static int layout_7f0d03df = 2131559391;
    public static int layout_7f0d03e0 = 2131559392;
    public static int layout_7f0d03e8 = 2131559400;
    public static int layout_7f0d03ec = 2131559404;
    public static int layout_7f0d03ed = 2131559405;
    public static int layout_7f0d03f3 = 2131559411;
    public static int layout_7f0d03f4 = 2131559412;

    /**
     * This is the last literal field; from the next line on, values come from R.layout rather than
     * from literals.
     */
    public static int layout_7f0d0425 = 2131559461;
    /**
     * Names in this block mix camelCase and snake_case with no single pattern, so callers must use
     * each name exactly as declared.
     */
    public static int activityRetryPayment = R.layout.activity_retry_payment;
    public static int appointmentIntakeForm = R.layout.appointment_intake_form;
    public static int appointmentListItem = R.layout.appointment_list_item;
    public static int appointmentValidation = R.layout.appointment_validation;
    /**
     * The field name does not match its layout: cardItem resolves to report_card_item, so
     * searching by layout name will not find this field.
     */
    public static int cardItem = R.layout.report_card_item;
    public static int control_panel = R.layout.control_panel;
    public static int detail = R.layout.detail;
    /**
     * detail_screen points at appointments_tab, not at a layout named detail_screen; the separate
     * detail field above holds R.layout.detail.
     */
    public static int detail_screen = R.layout.appointments_tab;
    public static int editConsultationBottomSheet = R.layout.edit_consultation_bottom_sheet;
    public static int filterForm = R.layout.filter_form;
    public static int fragmentRetryPaymentSuccess = R.layout.fragment_retry_payment_success;
    public static int fragment_feedback_completed = R.layout.fragment_feedback_completed;
    public static int fragment_intake_symptoms = R.layout.fragment_intake_symptoms;
    public static int fragment_summary_report = R.layout.fragment_summary_report;
    public static int fragment_symptoms_add_edit = R.layout.fragment_symptoms_add_edit;
    public static int fragment_time_slot_selection = R.layout.fragment_time_slot_selection;
    public static int intakeHealthDetails = R.layout.intake_health_details;
    public static int item_dropdown = R.layout.item_dropdown;
    /**
     * listScreen resolves to list_screen_medical_history; the field name alone does not say which
     * list.
     */
    public static int listScreen = R.layout.list_screen_medical_history;
    public static int mainScreen = R.layout.main_screen;
    public static int messageDialog = R.layout.message_dialog;
    public static int monthYearPicker = R.layout.month_year_picker;
    public static int notificationCollapsed = R.layout.notification_collapsed;
    public static int notificationExpanded = R.layout.notification_expanded;
    /**
     * progress resolves to progress_overlay.
     */
    public static int progress = R.layout.progress_overlay;
    public static int rootLinear = R.layout.root_linear;
    public static int symptomItem = R.layout.symptom_item;
    /**
     * A new field here must name an existing R.layout entry, or this class fails to compile.
     */
    public static int timeSlotItem = R.layout.time_slot_item;
}
