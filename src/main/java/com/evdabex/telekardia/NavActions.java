package com.evdabex.telekardia;

import com.evdabex.aliveecg.R;

/**
 * Navigation destinations that the payment web page goes to, held as public static fields.
 */
public final class NavActions {
    public static int payment_success = R.id.payment_success;
    public static int slot_selection = R.id.slot_selection;
}
