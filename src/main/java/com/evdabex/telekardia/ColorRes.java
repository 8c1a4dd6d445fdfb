package com.evdabex.telekardia;

import com.evdabex.aliveecg.R;

/**
 * Color resource ids of the payment web page, held as public static fields.
 */
public final class ColorRes {
    public static int alert_button_color = R.color.alert_button_color;
}
