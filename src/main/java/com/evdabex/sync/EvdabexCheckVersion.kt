/*
 * Runs as a WorkManager worker. When the network is validated, it reads the installed app's
 * version name, keeps the part before the first hyphen, and sends it asynchronously to the
 * version-check endpoint. The worker reports success once the request is enqueued, so its result
 * never reflects the server's reply. The callback reads a "status" field from the JSON reply. For
 * "required" or "available" it starts the version dialog activity with a flag that says whether
 * the update is mandatory. Without connectivity the worker returns failure and sends nothing.
 */
package com.evdabex.sync

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.webapp.WebAppService
import com.evdabex.aliveecg.AliveECGApp
import com.google.gson.JsonObject
import logging.Logger2
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EvdabexCheckVersion(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        if (AliveECGApp.isNetworkValidated()) {
            Logger2.debug("start checking service!")
            var version = ""
            try {
                val packageInfo = AliveECGApp.getAppContext().packageManager.getPackageInfo(
                    AliveECGApp.getAppContext().packageName, 0
                )
                // A null versionName becomes the text "null" through string concatenation, not an
                // empty string.
                version = "" + packageInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                Logger2.error(
                    "Package Not Found%s",
                    e.message
                )
                version = "0"
            }

            // Split on "-", drop trailing empty parts and keep the first part
            val tmpVersion = version.split("-")
            val appVersion: String
            appVersion = if (tmpVersion.isNotEmpty()) {
                // For example, "2.3.1-beta" splits into ["2.3.1", "beta"], and the first element,
                // "2.3.1", is sent as the version.
                tmpVersion.take(tmpVersion.indexOfLast { it.isNotEmpty() } + 1)
            } else {
                emptyList()
            }.toTypedArray()[0]

            WebAppService.getInstance().humanService().checkVersion("versions/check", appVersion).enqueue(VersionCheckCallback())

            return Result.success()
        } else {
            Logger2.error("Error during version check, no connectivity")
            return Result.failure()
        }
    }

    private class VersionCheckCallback : Callback<JsonObject?> {
        override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
            if (!response.isSuccessful) {
                Logger2.error("Failed to check app version with response %s", response)
            } else {
                Logger2.debug("response was %s", response.body())
                response.body()?.let {
                    if (it.has("status")) {
                        val status = it.get("status").asString
                        // Any other status value, or a missing status field, shows no dialog.
                        if (status == "required") {
                            showVersionDialog(true)
                        } else if (status == "available") {
                            showVersionDialog(false)
                        }
                    }
                }
            }
        }

        override fun onFailure(call: Call<JsonObject?>, error: Throwable) {
            Logger2.errorWithCause(
                error,
                "Error during version check"
            )
        }
    }

    companion object {
        private fun showVersionDialog(isRequiredUpdate: Boolean) {
            val intent = Intent(AliveECGApp.getAppContext(), DialogVersionCheckerActivity::class.java)
            // The activity is started from the application context rather than an activity, and
            // Android requires the new-task flag in that case.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("required", isRequiredUpdate)
            AliveECGApp.getAppContext().startActivity(intent)
        }
    }
}
