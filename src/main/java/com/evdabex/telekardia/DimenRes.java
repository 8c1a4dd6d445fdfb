package com.evdabex.telekardia;

import com.evdabex.aliveecg.R;

/**
 * Dimension resource ids of the contact details step, held as public static fields.
 */
public final class DimenRes {
    public static int phone_text_size = R.dimen.text_size_edit_text;
    public static int phone_hint_text_size = R.dimen.text_size_hint;
}
