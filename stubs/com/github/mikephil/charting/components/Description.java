// Stand-in for MPAndroidChart's Description (library not served): the chart's corner caption.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private String mText = "Description Label";

    public String getText() {
        return mText;
    }
}
