package com.evdabex.telekardia;

import com.evdabex.aliveecg.R;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class NavGraphIds {
    public static int action_contact_details_edit = R.id.action_contact_details_edit;
    public static int action_contact_details_next = R.id.action_contact_details_next;
    public static int cancel_button = R.id.cancel_button;
    public static int close_button = R.id.close_button;
    public static int next_button = R.id.next_button;
}
