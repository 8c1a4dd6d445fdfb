package com.evdabex.aliveecg;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class AppStrings {
    public static int autoCrSentMessage = R.string.autoCrSentMessage;
    public static int baselineResetMessage = R.string.baselineResetMessage;
    public static int baselineSetMessage = R.string.baselineSetMessage;
    public static int cancel_order_confirm = R.string.cancel_order_confirm;
    public static int cancel_order_dismiss = R.string.cancel_order_dismiss;
    public static int cancel_order_message = R.string.cancel_order_message;
    public static int cancel_order_no = R.string.cancel_order_no;
    public static int cancel_order_title = R.string.cancel_order_title;
    public static int cancel_order_yes = R.string.cancel_order_yes;
    public static int card_description = R.string.card_description;
    public static int card_summary_format = R.string.card_summary_format;
    public static int cardiologyTabTitle = R.string.cardiologyTabTitle;
    public static int coachingTabTitle = R.string.coachingTabTitle;
    public static int discount_note_annual = R.string.discount_note_annual;
    public static int discount_note_duration = R.string.discount_note_duration;
    public static int ecgDeletedMessage = R.string.ecgDeletedMessage;
    public static int ecg_upload_failed = R.string.ecg_upload_failed;
    public static int guestEmailSentMessage = R.string.guestEmailSentMessage;
    public static int no_internet_connection = R.string.no_internet_connection;
    public static int offlineMessage = R.string.offlineMessage;
    public static int order_error_action = R.string.order_error_action;
    public static int order_error_action_first = R.string.order_error_action_first;
    public static int order_error_message_fifth = R.string.order_error_message_fifth;
    public static int order_error_message_first = R.string.order_error_message_first;
    public static int order_error_message_fourth = R.string.order_error_message_fourth;
    public static int order_error_message_second = R.string.order_error_message_second;
    public static int order_error_message_third = R.string.order_error_message_third;
    public static int order_error_title = R.string.order_error_title;
    public static int order_error_title_second = R.string.order_error_title_second;
    public static int overread_type_default_name = R.string.overread_type_default_name;
    public static int overviewTabTitle = R.string.overviewTabTitle;
    public static int placing_order_message = R.string.placing_order_message;
    public static int processing_order = R.string.processing_order;
    public static int progress_dialog_message = R.string.progress_dialog_message;
    public static int renewal_notice = R.string.renewal_notice;
    public static int renewal_notice_monthly = R.string.renewal_notice_monthly;
    public static int step_of_total = R.string.step_of_total;
    public static int supportMessage = R.string.supportMessage;
    public static int today = R.string.today;
    public static int trial_note = R.string.trial_note;
}
