/*
 * Assigns an Android Context straight into the context field of an EcgSession or a
 * DeviceConnectionManager after either is built.
 */
package com.evdabex.ecg.record;

import android.content.Context;

import androidx.annotation.NonNull;

public final class ContextInjector {
    public static void setContext(@NonNull EcgSession session, Context context) {
        session.context = context;
    }

    public static void setContext(DeviceConnectionManager manager, Context context) {
        manager.context = context;
    }
}
