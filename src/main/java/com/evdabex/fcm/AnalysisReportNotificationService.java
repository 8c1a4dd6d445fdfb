/*
 * Handles queued notification work. It checks the order and ECG ids against the database, and when
 * exactly one matching link row exists, it starts MainActivity above its parent back stack. The
 * ids are passed on as extras. The dao field must be injected, which the base class does in
 * onCreate, before any work arrives.
 */
package com.evdabex.fcm;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.core.app.TaskStackBuilder;

import com.evdabex.aliveecg.kardiav2.MainActivity;

import app.database.wrapper.AliveDaoFacade;
import logging.Logger2;
import com.evdabex.telekardia.utils.AppUtils;

/**
 * Opens MainActivity for an order from an analysis report notification when exactly one
 * matching order/ECG row is found.
 */
public class AnalysisReportNotificationService extends AnalysisReportNotificationServiceBase {

    public static final String ORDER_PUBLIC_ID = "order_public_id";
    public static final String ECG_PUBLIC_ID = "ecg_public_id";
    public static final String ECG_ROW_ID = "ecg_rowid";

    public AliveDaoFacade dao;

    @Override
    protected void onHandleWork(Intent intent) {
        String orderPublicId = intent.getStringExtra(ORDER_PUBLIC_ID);
        String ecgPublicId = intent.getStringExtra(ECG_PUBLIC_ID);
        // -1 stands in for a missing ECG row id and is forwarded unchanged.
        long ecgRowId = intent.getLongExtra(ECG_ROW_ID, -1);

        Logger2.debug("onHandleIntent for order:%s", orderPublicId);
        boolean isOrderEvent = false;

        if (orderPublicId != null) {
            // Declared outside the try so the finally block can close whatever was opened.
            Cursor orderEcgCursor = null;
            try {
                orderEcgCursor = dao.queryOrderEcgLink(orderPublicId, ecgPublicId);
                // A null cursor, no rows or more than one row are all treated as "no such link",
                // and nothing is launched.
                if ((orderEcgCursor != null) && (orderEcgCursor.getCount() == 1)) {
                    isOrderEvent = true;
                } else {
                    Logger2.warn("We think the Ecg has been deleted here");
                }
            } finally {
                // Runs whether the query succeeds or throws.
                AppUtils.closeQuietly(orderEcgCursor);
            }
        } else {
            // Without an order id nothing is queried or launched; a null ECG id alone still
            // reaches the query.
            Logger2.error("Unknown Intent");
        }


        if (isOrderEvent) {
            Bundle orderBundle = new Bundle();
            orderBundle.putString(ORDER_PUBLIC_ID, orderPublicId);
            orderBundle.putString(ECG_PUBLIC_ID, ecgPublicId);
            orderBundle.putLong(ECG_ROW_ID, ecgRowId);

            Intent startIntent = new Intent(this, MainActivity.class);
            // Lets MainActivity tell a launch from a notification apart from other launches.
            startIntent.putExtra("launched from push", true);
            startIntent.putExtras(orderBundle);

            // Builds the parent activities from the manifest under MainActivity, so Back leads to
            // them instead of leaving the app.
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(startIntent)
                    .startActivities();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
