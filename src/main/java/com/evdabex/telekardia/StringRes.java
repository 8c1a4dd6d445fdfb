package com.evdabex.telekardia;

import com.evdabex.aliveecg.R;

/**
 * String resource ids of the payment web page, held as public static fields.
 */
public final class StringRes {
    public static int loading_message = R.string.loading_message;
    public static int web_page_error_title = R.string.web_page_error_title;
    public static int web_page_error_message = R.string.web_page_error_message;
    public static int web_page_error_button = R.string.web_page_error_button;
}
