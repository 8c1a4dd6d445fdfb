/*
 * Runs as a WorkManager background job: it rebuilds a recording request from JSON in its input
 * data and passes it to UploadAudioFilesHelper.submitRecord, then turns the callback's success
 * flag into the worker's success or failure result.
 */
package com.evdabex.aliveecg.stethio.model.api

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.evdabex.aliveecg.stethio.model.UploadAudioFilesHelper
import com.evdabex.aliveecg.stethio.model.api.request.RecordingRequest
import com.google.gson.Gson

class UploadFilesWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        // Set by the submit callback before submitRecord returns; stays failure if it is not invoked
        var result: Result = Result.failure()
        // Despite the key's name, the value is the whole request serialized as JSON, and Gson maps
        // it back to a RecordingRequest.
        val jsonRequest = inputData.getString("spot_recording_id")
        val request = Gson().fromJson(jsonRequest, RecordingRequest::class.java)
        val uploadAudioFilesHelper = UploadAudioFilesHelper()

        uploadAudioFilesHelper.submitRecord(request) { success, _ ->
            if (success) {
                result = Result.success()
            } else {
                result = Result.failure()
            }
        }
        return result
    }
}
