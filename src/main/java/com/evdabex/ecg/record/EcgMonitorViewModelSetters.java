/*
 * Static helpers that assign the view model's session, context and evaluator fields directly, with
 * no checks; a later call overwrites the earlier value.
 */
package com.evdabex.ecg.record;

import android.content.Context;

import com.evdabex.ai.Evaluator;

public final class EcgMonitorViewModelSetters {

    public static void setDataSource(EcgMonitorViewModel instance, EcgSession dataSource) {
        instance.session = dataSource;
    }

    public static void setContext(EcgMonitorViewModel instance, Context context) {
        instance.context = context;
    }

    public static void setDetector(EcgMonitorViewModel instance, Evaluator detector) {
        instance.evaluator = detector;
    }
}
