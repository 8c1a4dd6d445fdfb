/*
 * Handles Firebase Cloud Messaging pushes and token refreshes, turning each push into an analytics
 * user property, an appointment event, a background sync, a system notification that opens
 * SplashActivity, or a mix of these. onMessageReceived reads the data map and the notification
 * payload, then dispatches to the private show* helpers or to scheduleSync, which passes the work
 * to FCMWorker through WorkManager. The fields notificationId, requestCode and extras carry state
 * from routing into showNotification: they are set while a message is routed and read when the
 * notification and its PendingIntent are built. extras is cleared for every routed message and
 * filled only on the use-case path, so a plain notification payload opens SplashActivity with no
 * extras.
 */
package com.evdabex.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.evdabex.aliveecg.AliveECGApp
import app.attrs.DrawableIds
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.aliveecg.SplashActivity
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.sync.AccountHelper
import com.evdabex.telekardia.AppointmentManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import logging.Logger2
import app.ecg.manager.EcgRecordManager
import app.ecg.manager.TelekardiaManager
import app.ecg.manager.TkAuthManager
import org.json.JSONException
import org.json.JSONObject

class FCMService : FirebaseMessagingService() {

    /**
     * Set from the clock for each routed message, so successive showNotification posts get
     * different ids and stack instead of replacing each other. Deep-link notifications ignore it
     * and always use id 0.
     */
    private var notificationId = 0
    /**
     * Request code for showNotification's PendingIntent. Only the use-case path sets it, so it
     * keeps its last value across messages and stays 0 until a use case arrives.
     */
    private var requestCode = 0
    /**
     * Bundle reused by the service for every message and copied into the SplashActivity intent by
     * showNotification.
     */
    private val extras = Bundle()

    /**
     * Branch order matters: analytics-only messages, then welnonia appointments, then deep
     * links, then notification payloads, then data-only payloads. Only the first match is handled.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Logger2.tagged(TAG).debug("OnMessageReceived from: ${remoteMessage.from}")
        Logger2.tagged(TAG).debug("Message data payload: ${remoteMessage.data}")
        Logger2.tagged(TAG).debug("Message data payload: ${remoteMessage.notification}")

        // send user properties to firebase
        if (remoteMessage.data.containsKey("data")) {
            try {
                val dataJSON = remoteMessage.data["data"]
                val dataJSONObject = dataJSON?.let { JSONObject(it) }
                // optString returns "" for a missing key, so an object without
                // notification_purpose falls through to normal routing.
                val notificationPurpose = dataJSONObject?.optString("notification_purpose")
                if (notificationPurpose != null && notificationPurpose == "firebase") {
                    val propertyName = dataJSONObject.optString("user_property_name")
                    Logger2.tagged(TAG).debug("propertyName:" + propertyName)
                    val propertyValue = dataJSONObject.optString("user_property_value")
                    Logger2.tagged(TAG).debug("propertyValue:" + propertyValue)
                    // Both name and value must be non-empty. The message is consumed by the return
                    // below even when nothing is set.
                    if (!propertyName.isNullOrEmpty() && !propertyValue.isNullOrEmpty()) {
                        FirebaseAnalytics.getInstance(this).setUserProperty(propertyName, propertyValue)
                    }
                    // return rather than going forward
                    return
                }
            } catch (e: Exception) {
                // Unparseable JSON under "data" is only logged, and the message continues into the
                // routing below.
                Logger2.error("Exception while parsing user properties")
            }
        }

        // toInt keeps the low 32 bits of the millisecond clock, so the id can be negative. Two
        // messages in the same millisecond share an id, and the later notification replaces the
        // earlier one.
        notificationId = System.currentTimeMillis().toInt()
        // Without this, extras from an earlier use-case push would ride along on the next
        // notification, because the same Bundle is reused.
        extras.clear()
        var logMsg = "PN " + remoteMessage.from
        val notification = remoteMessage.notification
        // Only pushes with a notification payload are reported to ErrorReporter, with title and
        // body appended when present.
        notification?.let {
            if (it.title != null) {
                logMsg += " " + it.title
            }
            if (it.body != null) {
                logMsg += " " + it.body
            }
            ErrorReporter.logError(logMsg)
        }

        // route telekardia messages
        if (TelekardiaManager().isWelnoniaAppointment(remoteMessage.data)) {
            // Appointment pushes are handed entirely to AppointmentManager and never produce a
            // notification here.
            AppointmentManager.getInstance().trackEvent(applicationContext, TkAuthManager, EcgRecordManager, remoteMessage.data, false)
            return
        }

        // check if remoteMessage contains deep_link
        if (remoteMessage.data.containsKey("deep_link")) {
            Logger2.tagged(TAG).debug("deep link exists")
            // This wins over the notification branch. Title and body still come from the
            // notification payload and may be null.
            showDeepLinkNotification(remoteMessage)
        }
        // Check if message contains a notification payload.
        else if (remoteMessage.notification != null) {
            val n = remoteMessage.notification
            // A notification payload missing either title or body is dropped without showing
            // anything.
            if (n != null && n.title != null && n.body != null) {
                showNotification(n.title, n.body, remoteMessage)
            }
        } else if (!remoteMessage.data.isEmpty() && remoteMessage.senderId.equals("YOUR_FCM_SENDER_ID")) {
            // Data payload: only handled when it comes from the expected sender.
            if (remoteMessage.data.containsKey("default")) {
                try {
                    val wrapper = remoteMessage.data.getValue("default")
                    // The sync trigger is nested JSON strings, default → GCM → gcm → data, with
                    // each level parsed again. A missing key or a non-JSON level throws
                    // JSONException, and the message is only logged.
                    val jsonObjectFirebase = JSONObject(wrapper).getString("GCM")
                    val jsonObjectResponse = JSONObject(jsonObjectFirebase).getString("gcm")
                    val data = JSONObject(jsonObjectResponse).getString("data")
                    val json = JSONObject(data)
                    // A sync is scheduled only for a logged-in account whose stored publicId
                    // equals user_public_id in the payload.
                    val account = AccountHelper.findAccount(AliveECGApp.getAppContext())
                    if (account == null) {
                        Logger2.tagged(TAG).warn("Notification received but not displayed because user is logged out.")
                    } else {
                        val userID = UserProfile().load2().publicId
                        if (userID == null) {
                            Logger2.tagged(TAG).warn("Notification received but ignored. userID is null. Requires user to log out/in or re-authenticate the account.")
                        } else if (userID != json["user_public_id"]) {
                            Logger2.tagged(TAG).warn("Notification received but ignored. User is logged into a different account.")
                        } else {
                            Logger2.tagged(TAG).debug("Notification received. Sync Triggered.")
                            scheduleSync()
                        }
                    }
                } catch (e: JSONException) {
                    Logger2.tagged(TAG).error("Notification received. Failed to handle the notification message.")
                }
            }
            // This is checked independently of "default", so one data message can both schedule a
            // sync and show a use-case notification.
            if (remoteMessage.data.containsKey("useCase")) {
                val useCase = remoteMessage.data["useCase"].toString()
                extras.putString("useCase", useCase)
                // The two ids are stored only as a pair. If just one is present, neither goes into
                // extras.
                if (remoteMessage.data.containsKey("overreadOrderPublicId") && remoteMessage.data.containsKey("recordingPublicId")) {
                    extras.putString("overreadOrderPublicId", remoteMessage.data["overreadOrderPublicId"])
                    extras.putString("recordingPublicId", remoteMessage.data["recordingPublicId"])
                }
                // Example: "recordEKG" gives 9 and "paymentFailure" gives 14. With
                // FLAG_UPDATE_CURRENT, two use cases of equal length would share one
                // PendingIntent, and the later extras would replace the earlier.
                requestCode = useCase.length
                showUseCaseNotification(useCase, remoteMessage)
            }
        }
    }

    override fun onNewToken(token: String) {
        Logger2.tagged(TAG).debug("Refreshed token: $token")
        // The new token is stored before server registration is started.
        FcmRegistration.saveRegistrationId(AliveECGApp.getAppContext(), token)
        FcmRegistration.registerOnServer(AliveECGApp.getAppContext())
    }

    private fun scheduleSync() {
        // There are no constraints and no unique work name, so every matching push enqueues
        // another FCMWorker run.
        val sendFcm = OneTimeWorkRequest.Builder(FCMWorker::class.java)
                .build()

        WorkManager.getInstance(AliveECGApp.getAppContext())
                .beginWith(sendFcm)
                .enqueue()
    }

    private fun showDeepLinkNotification(remoteMessage: RemoteMessage) {
        val intent = Intent(this, SplashActivity::class.java)
        val dataPayload: Map<String, String?> = remoteMessage.data
        val deepLink = dataPayload["deep_link"]
        intent.putExtra("deep_link", deepLink)
        Logger2.tagged("FCMService").debug(": " + intent.extras)
        // NEW_TASK is required to start an activity from a service context. CLEAR_TOP removes
        // activities above an existing SplashActivity in that task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        val pendingIntent: PendingIntent
        // Request code 0 with FLAG_UPDATE_CURRENT makes every deep-link notification share one
        // PendingIntent whose deep_link extra is overwritten by the latest message. Below S the
        // intent is also one-shot.
        pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        }
        val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(this, "ac_default_channel")
                .setSmallIcon(DrawableIds.notificationIcon)
                .setContentTitle(remoteMessage.notification?.title)
                .setContentText(remoteMessage.notification?.body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        val channel = NotificationChannel("ac_default_channel", "Evdabex",
                NotificationManager.IMPORTANCE_HIGH)
        channel.setShowBadge(true)
        channel.canShowBadge()
        notificationManager.createNotificationChannel(channel)
        // The fixed id 0 makes each new deep-link notification replace the previous one.
        notificationManager.notify(0, notificationBuilder.build())
    }

    private fun showNotification(title: String?, messageBody: String?, remoteMessage: RemoteMessage) {
        Logger2.info("Message data payload: showNotification Called")
        val intent = Intent(this, SplashActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtras(extras)
        val pendingIntent: PendingIntent
        // On S and later the PendingIntent is mutable. Earlier versions get an immutable one-shot
        // intent. The shared requestCode picks which PendingIntent is updated.
        pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        } else {
            PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        }
        val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(this, "ac_default_channel")
                .setSmallIcon(DrawableIds.notificationIcon)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The same channel id is created on every call. Creating an existing id does not add a
        // second channel.
        notificationManager.createNotificationChannel(NotificationChannel("ac_default_channel", "Evdabex",
                NotificationManager.IMPORTANCE_HIGH))
        notificationManager.notify(notificationId, notificationBuilder.build())
    }

    private fun showUseCaseNotification(useCase: String?, remoteMessage: RemoteMessage) {
        Logger2.debug("FCMService", useCase)
        var title = ""
        var description = ""
        // A use case not listed below leaves title and description empty, and a notification is
        // still posted with them.
        if (useCase != null) {
            when (useCase) {
                "paymentFailure" -> {
                    title = getString(StringResources.paymentFailureTitle)
                    description = getString(StringResources.paymentFailureBody)
                }
                "accessHeartHealthInsights" -> {
                    title = getString(StringResources.heartHealthInsightsTitle)
                    description = getString(StringResources.heartHealthInsightsBody)
                }
                "membershipEndingSoon" -> {
                    title = getString(StringResources.membershipEndingSoonTitle)
                    description = getString(StringResources.membershipEndingSoonBody)
                }
                "stethClinicianReviewComplete" -> {
                    title = getString(StringResources.stethReviewCompleteTitle)
                    description = getString(StringResources.stethReviewCompleteBody)
                }
                "generateASummaryReport" -> {
                    title = getString(StringResources.summaryReportTitle)
                    description = getString(StringResources.summaryReportBody)
                }
                "recordEKG" -> {
                    title = getString(StringResources.recordEkgTitle)
                    description = getString(StringResources.recordEkgBody)
                }

            }
        }
        showNotification(title, description, remoteMessage)
    }

    companion object {
        private val TAG = "FCMService"
    }
}
