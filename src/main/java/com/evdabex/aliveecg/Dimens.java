package com.evdabex.aliveecg;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class Dimens {
    public static int diagram_graph_height = R.dimen.diagram_graph_height;
    public static int diagram_legend_height = R.dimen.diagram_legend_height;
    public static int diagram_text_size_common = R.dimen.diagram_text_size_common;
    public static int diagram_text_size_small = R.dimen.diagram_text_size_small;
    public static int diagram_text_size_title = R.dimen.diagram_text_size_title;
    public static int diagram_text_size_value = R.dimen.diagram_text_size_value;
    public static int diagram_title_offset = R.dimen.diagram_title_offset;
    public static int diagram_title_padding_large = R.dimen.diagram_title_padding_large;
    public static int diagram_title_padding_normal = R.dimen.diagram_title_padding_normal;
}
