package com.evdabex.aliveecg;

/** Attribute sets of the insight diagrams. */
public class Styleables {
    public static int[] Diagram = R.styleable.Diagram;
    public static int Diagram_title = R.styleable.Diagram_title;
    public static int Diagram_titleColor = R.styleable.Diagram_titleColor;
    public static int Diagram_useLargeTitlePadding = R.styleable.Diagram_useLargeTitlePadding;
    public static int Diagram_showAxisLabels = R.styleable.Diagram_showAxisLabels;
    public static int Diagram_accentColor = R.styleable.Diagram_accentColor;
    public static int Diagram_leftLabel = R.styleable.Diagram_leftLabel;
    public static int Diagram_rightLabel = R.styleable.Diagram_rightLabel;
    public static int Diagram_showGrid = R.styleable.Diagram_showGrid;
    public static int Diagram_wideSteps = R.styleable.Diagram_wideSteps;
}
