package com.evdabex.telekardia.utils;

import com.evdabex.aliveecg.R;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class SnackbarResources {
    public static int id = R.id.id;
}
