package com.evdabex.telekardia;

import com.evdabex.aliveecg.R;

/**
 * String resource ids of the payment web page and the contact details step, held as public static
 * fields.
 */
public final class StringRes {
    public static int loading_message = R.string.loading_message;
    public static int web_page_error_title = R.string.web_page_error_title;
    public static int web_page_error_message = R.string.web_page_error_message;
    public static int web_page_error_button = R.string.web_page_error_button;
    public static int contact_details_title = R.string.contact_details_title;
    public static int contact_details_header = R.string.contact_details_header;
    public static int contact_details_subtitle = R.string.subtitle_phone;
    public static int country_united_states = R.string.united_states;
    public static int country_south_africa = R.string.saudi_arabia;
    public static int invalid_phone_error = R.string.invalid_phone;
    public static int load_error_message = R.string.lbl_api_unexpected_error;
    public static int error_title = R.string.lbl_error_title;
    public static int generic_error_message = R.string.lbl_error_message;
    public static int ok = R.string.ok;
    public static int offline_title = R.string.lbl_offline_title;
    public static int offline_message = R.string.lbl_offline;
    public static int offline_button = R.string.lbl_local_cancel;
}
