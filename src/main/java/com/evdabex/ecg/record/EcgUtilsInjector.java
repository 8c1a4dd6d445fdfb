/*
 * Writes the package-private fields of EcgUtils. The context must be set before getWarningText is
 * used.
 */
package com.evdabex.ecg.record;

import android.content.Context;

public final class EcgUtilsInjector {

    public static void setContext(EcgUtils recipient, Context context) {
        recipient.context = context;
    }

    public static void setController(EcgUtils recipient, EcgSession controller) {
        recipient.recordingController = controller;
    }
}
