package com.evdabex.telekardia;

import com.evdabex.aliveecg.R;

/**
 * Drawable resource ids of the payment web page, held as public static fields.
 */
public final class DrawableRes {
    public static int positive_button_background = R.drawable.positive_button_background;
}
