/*
 * Receives broadcasts and queues the same Intent as JobIntentService work for
 * AnalysisReportNotificationService in this package. The service then handles the work off the
 * main thread.
 */
package com.evdabex.fcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * Hands received broadcasts on to AnalysisReportNotificationService as work.
 */
public class AnalysisReportNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Pointing the Intent at the service within this package means only that service can
        // receive it.
        intent.setComponent(new ComponentName(context.getPackageName(), AnalysisReportNotificationService.class.getName()));
        // JobIntentService expects every enqueue for one service class to use the same job id.
        JobIntentService.enqueueWork(context,
                AnalysisReportNotificationService.class,
                1003,
                intent);
    }
}
