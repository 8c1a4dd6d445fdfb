package com.evdabex.ecg.record;

import android.content.Context;

import androidx.annotation.NonNull;

public final class ContextInjector {
    /**
     * Writes the field directly; context is not checked for null.
     */
    public static void setContext(@NonNull EcgSession session, Context context) {
        session.context = context;
    }
}
