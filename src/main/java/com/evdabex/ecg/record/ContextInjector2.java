package com.evdabex.ecg.record;

import android.content.Context;

public final class ContextInjector2 {

    /**
     * Only a controller created after this call receives this context.
     */
    public static void setContext(DeviceConnectionManager manager, Context context) {
        manager.context = context;
    }
}
