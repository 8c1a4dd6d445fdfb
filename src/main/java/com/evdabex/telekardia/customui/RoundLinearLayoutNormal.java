/*
 * LinearLayout that, when built from XML, replaces its background with a drawable from
 * DrawableUtils made from primary and secondary string and dimension resource ids, placed with
 * Gravity.TOP.
 */
package com.evdabex.telekardia.customui;

import app.attrs.DimenIds;
import app.attrs.StringIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.evdabex.telekardia.utils.DrawableUtils;

public class RoundLinearLayoutNormal extends LinearLayout {

    public RoundLinearLayoutNormal(Context context, AttributeSet attrs) {
        super(context, attrs);

        initBackground();
    }

    private void initBackground() {
        setBackground(DrawableUtils.createBackground(this,
                StringIds.roundLayoutPrimary,
                DimenIds.roundLayoutPrimary,
                StringIds.roundLayoutSecondary,
                DimenIds.roundLayoutSecondary,
                Gravity.TOP));
    }
}
