/*
 * A TextView that, when inflated from XML, reads a font name from its styled attributes and loads
 * that typeface from a fixed assets subfolder. The one-argument constructor skips this, so views
 * created in code keep the default typeface until setFontFromAsset is called.
 */
package com.evdabex.commonresources.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evdabex.aliveecg.AttrResourceIds;
import logging.Logger2;

public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyledFont(context, attrs);
    }

    private void applyStyledFont(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrResourceIds.customFontTextView);
        String fontName = typedArray.getString(AttrResourceIds.customFontTextViewFont);
        setFontFromAsset(context, fontName);
        // Recycled only after the font name has been read, because the string comes from this
        // array.
        typedArray.recycle();
    }

    public boolean setFontFromAsset(Context context, String fontName) {
        Typeface tf;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts.adobe_source-sans-pro/" + fontName);
        } catch (Exception e) {
            Logger2.log("Could not get typeface: " + e.getMessage());
            return false;
        }
        setTypeface(tf);
        return true;
    }
}
