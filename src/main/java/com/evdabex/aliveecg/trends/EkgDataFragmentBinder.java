/*
 * Stores the given EcgCursorFactory in the fragment's public ecgRepository field.
 */
package com.evdabex.aliveecg.trends;

import app.data.EcgCursorFactory;

public final class EkgDataFragmentBinder {

    public static void setRepository(EkgDataFragment target, EcgCursorFactory service) {
        target.ecgRepository = service;
    }
}
