package com.evdabex.aliveecg;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class Colors {
    public static int actionDisabled = R.color.actionDisabled;
    public static int actionEnabled = R.color.actionEnabled;
    public static int actionKeyboard = R.color.actionKeyboard;
    public static int colorPrimary = R.color.colorPrimary;
    public static int diagram_accent = R.color.diagram_accent;
    public static int diagram_axis = R.color.diagram_axis;
    public static int diagram_data_label = R.color.diagram_data_label;
    public static int diagram_data_label_highlight = R.color.diagram_data_label_highlight;
    public static int diagram_highlight = R.color.diagram_highlight;
    public static int diagram_outline = R.color.diagram_outline;
    public static int diagram_right_legend = R.color.diagram_right_legend;
    public static int diagram_right_legend_highlight = R.color.diagram_right_legend_highlight;
    public static int diagram_second_legend = R.color.diagram_second_legend;
    public static int diagram_second_legend_highlight = R.color.diagram_second_legend_highlight;
    public static int diagram_title = R.color.diagram_title;
    public static int diagram_today = R.color.diagram_today;
    public static int diagram_value_box = R.color.diagram_value_box;
    public static int editableDate = R.color.editableDate;
    public static int notificationLight = R.color.notificationLight;
    public static int teal_2 = R.color.teal_2;
    public static int text_disabled = R.color.text_disabled;
    public static int text_enabled = R.color.text_enabled;
    public static int timerCircle = R.color.timerCircle;
    public static int timerProgress = R.color.timerProgress;
}
