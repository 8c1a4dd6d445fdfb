package com.evdabex.aliveecg;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class Strings {
    public static int additional_health_details_label = R.string.additional_health_details_label;
    public static int basic_error_button = R.string.basic_error_button;
    public static int cancel = R.string.cancel;
    public static int cannotSaveMessage = R.string.cannotSaveMessage;
    public static int connection_error_msg = R.string.connection_error_msg;
    public static int deleteEventMessage = R.string.deleteEventMessage;
    public static int diagram_subtitle = R.string.diagram_subtitle;
    public static int discard = R.string.discard;
    public static int discardChangesMessage = R.string.discardChangesMessage;
    public static int discardNewMessage = R.string.discardNewMessage;
    public static int ecgSent = R.string.ecgSent;
    public static int ecgsSent = R.string.ecgsSent;
    public static int force_close_dialog_cta = R.string.force_close_dialog_cta;
    public static int force_close_dialog_found_offline = R.string.force_close_dialog_found_offline;
    public static int force_close_dialog_heading = R.string.force_close_dialog_heading;
    public static int force_close_dialog_msg = R.string.force_close_dialog_msg;
    public static int keyboardDone = R.string.keyboardDone;
    public static int lifestyle_text = R.string.lifestyle_text;
    public static int loadingTags = R.string.loadingTags;
    public static int save = R.string.save;
    public static int savingDetails = R.string.savingDetails;
    public static int tagsLoadError = R.string.tagsLoadError;
    public static int tagsTooltip = R.string.tagsTooltip;
    public static int titleEdit = R.string.titleEdit;
    public static int titleNewEcg = R.string.titleNewEcg;
    public static int titleNewEvent = R.string.titleNewEvent;
    public static int today = R.string.today;
    public static int update_progress_dialog_msg = R.string.update_progress_dialog_msg;
}
