package com.evdabex.telekardia;

import com.evdabex.aliveecg.R;

/**
 * Drawable resource ids of the payment web page and the contact details step, held as public
 * static fields.
 */
public final class DrawableRes {
    public static int positive_button_background = R.drawable.positive_button_background;
    public static int ic_arrow_down = R.drawable.arrow_down;
    public static int ic_arrow_up = R.drawable.ic_arrow_up;
    public static int ic_flag_us = R.drawable.flag_us;
    public static int ic_flag_sa = R.drawable.flag_sa;
}
