package com.evdabex.ecg.record;

import android.content.Context;

/**
 * Base for the record dialogs and PDF helpers that the kit hands out; it keeps the context they
 * run in.
 */
public abstract class RecordDialogHost {
    protected final Context context;

    public RecordDialogHost(Context context) {
        this.context = context;
    }
}
