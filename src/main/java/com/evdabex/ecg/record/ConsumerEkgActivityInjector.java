package com.evdabex.ecg.record;

import app.data.EcgCursorFactory;

public final class ConsumerEkgActivityInjector {

    /**
     * Assigns the cursor factory to the activity's mEkgDatabase field.
     */
    public static void setStatusCallback(ConsumerEkgActivity recipient, EcgCursorFactory ekgDatabase) {
        recipient.mEkgDatabase = ekgDatabase;
    }
}
