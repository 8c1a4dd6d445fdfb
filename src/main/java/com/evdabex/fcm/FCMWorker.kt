/*
 * Runs the sync that FCMService schedules through WorkManager after a matching data push.
 */
package com.evdabex.fcm

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.evdabex.sync.SyncManager
import logging.Logger2

class FCMWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    override fun doWork(): ListenableWorker.Result {
        Logger2.tagged(TAG).debug("Performing long running task in scheduled job")
        SyncManager.getInstance().startSync()
        // Success is reported as soon as startSync returns. The sync outcome is not checked, so
        // WorkManager never retries this work.
        return ListenableWorker.Result.success()
    }

    companion object {
        private val TAG = "FCMWorker"
    }
}
