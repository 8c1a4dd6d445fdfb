package com.evdabex.aliveecg;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class DimenResources {
    public static int actionItemMarginTop = R.dimen.actionItemMarginTop;
    public static int balloonArrowSize = R.dimen.balloonArrowSize;
    public static int balloonCornerRadius = R.dimen.balloonCornerRadius;
    public static int card_highlight_margin = R.dimen.card_highlight_margin;
    public static int centerLabelTextSize = R.dimen.centerLabelTextSize;
    public static int diagramBottomMargin = R.dimen.diagramBottomMargin;
    public static int dialogPadding = R.dimen.dialogPadding;
    public static int dividerHeight = R.dimen.dividerHeight;
    public static int dividerMarginTop = R.dimen.dividerMarginTop;
    public static int headerGap = R.dimen.headerGap;
    public static int highlight_bottom_offset = R.dimen.highlight_bottom_offset;
    public static int highlight_margin = R.dimen.highlight_margin;
    public static int highlightedRowMinHeight = R.dimen.highlightedRowMinHeight;
    public static int image_item_top_padding = R.dimen.image_item_top_padding;
    public static int pageIndicatorHeight = R.dimen.pageIndicatorHeight;
    public static int pageIndicatorItemSize = R.dimen.pageIndicatorItemSize;
    public static int sixLeadStripHeight = R.dimen.sixLeadStripHeight;
    public static int tickLabelTextSize = R.dimen.tickLabelTextSize;
    public static int titleMarginTop = R.dimen.titleMarginTop;
    public static int titleStartX = R.dimen.titleStartX;
    public static int titleTextSize = R.dimen.titleTextSize;
    public static int tooltipArrowSize = R.dimen.tooltipArrowSize;
    public static int tooltipWidth = R.dimen.tooltipWidth;
}
