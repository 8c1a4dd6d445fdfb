package com.evdabex.aliveecg;

/** Attribute sets of the app's own views. */
public class StyleableAttrs {
    public static int[] TextInputField = R.styleable.TextInputField;
}
