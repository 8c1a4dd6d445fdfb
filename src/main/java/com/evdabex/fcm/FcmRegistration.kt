/*
 * Keeps the device's FCM registration ID in private shared preferences, tied to the app version
 * code it was saved under, and tracks whether the server has accepted that ID. getRegistrationId
 * is the one read path: it wipes an ID stored under another version code through
 * saveRegistrationId and reports it as empty, so hasRegistrationId, registerOnServer and
 * unregisterOnServer all treat a stale ID as none. registerOnServer and unregisterOnServer run the
 * blocking web calls on the RxJava io scheduler and set the server flag from the result.
 * checkPlayServices is a separate gate that shows the Play Services error dialog only while
 * UserProfile has not yet marked the check as done.
 */
package com.evdabex.fcm

import com.evdabex.telekardia.utils.AppUtils
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.widget.Toast
import app.webapp.WebAppService
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.sync.AccountHelper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import timber.log.Timber
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import retrofit2.HttpException

class FcmRegistration {
    companion object {
        private const val TAG = "FCMRegistration"
        /**
         * The ID and the version code are always written together by saveRegistrationId, while the
         * server flag is written on its own by setRegisteredWithServer.
         */
        private const val PROPERTY_REG_ID = "fcm_reg_id"
        private const val PROPERTY_APP_VERSION = "fcm_app_version"
        private const val PROPERTY_REG_WITH_SERVER = "fcm_reg_with_server"

        /**
         * Runs when the user cancels the Play Services error dialog, and shows a long toast with
         * the Play Services message.
         */
        private fun showPlayServicesMessage(di: DialogInterface) {
            Toast.makeText(AliveECGApp.getAppContext(), StringResources.playServicesMessage, Toast.LENGTH_LONG).show()
        }

        /**
         * The nullable return lets callers skip reads and writes through safe calls, and every
         * call opens the same private preferences file.
         */
        private fun getPreferences(context: Context): SharedPreferences? {
            return context.getSharedPreferences("com.google.android.fcm",
                    Context.MODE_PRIVATE)
        }

        @JvmStatic
        fun checkPlayServices(activity: Activity): Boolean {
            val api = GoogleApiAvailability.getInstance()
            val resultCode = api.isGooglePlayServicesAvailable(AliveECGApp.getAppContext())
            if (resultCode != ConnectionResult.SUCCESS) {
                if (!UserProfile.isPlayServicesChecked()) {
                    UserProfile.markPlayServicesChecked()
                    if (api.isUserResolvableError(resultCode)) {
                        // 9000 is the request code that the activity gets back in its result
                        // callback if the dialog leads to a resolution.
                        val dialog = api.getErrorDialog(activity, resultCode, 9000) { di ->
                            showPlayServicesMessage(di)
                        }
                        dialog?.show()
                    } else {
                        Timber.tag(TAG).d("Notifications from Acme is not supported on this device.")
                    }
                }
                // This is logged on every failing call, whether or not a dialog was shown.
                Timber.tag(TAG).e("No valid Google Play Services APK found.")
                return false
            }
            return true
        }

        /**
         * Gets the stored FCM registration ID, if there is one.
         *
         * @return registration ID, or empty string if there is no existing
         * registration ID or the app version changed.
         */
        fun getRegistrationId(context: Context): String {
            val prefs = getPreferences(context)
            val registrationId = prefs?.getString(PROPERTY_REG_ID, "")
            if (registrationId.isNullOrEmpty()) {
                Timber.tag(TAG).d("Registration not found.")
                return ""
            }
            // Check if app was updated; if so, clear the registration ID.
            val registeredVersion = prefs!!.getInt(PROPERTY_APP_VERSION, 0)
            val currentVersion = AppUtils.getVersionCode(context).toInt()
            // For example, an ID saved under version 41 with the app now at 42 is overwritten with
            // an empty string and version 42, so later calls return empty at the first check.
            if (registeredVersion != currentVersion) {
                Timber.tag(TAG).d("App version changed.")
                saveRegistrationId(context, "")
                return ""
            }
            return registrationId
        }

        @JvmStatic
        fun hasRegistrationId(context: Context): Boolean {
            // A stale ID is cleared as a side effect of getRegistrationId.
            return getRegistrationId(context).isNotEmpty()
        }

        @JvmStatic
        fun isRegisteredWithServer(context: Context): Boolean {
            val prefs = getPreferences(context)
            // This is false when the key was never written or the preferences are unavailable.
            val registered = prefs?.getBoolean(PROPERTY_REG_WITH_SERVER, false) ?: false
            return registered
        }

        fun setRegisteredWithServer(context: Context, state: Boolean) {
            val prefs = getPreferences(context)
            val editor = prefs?.edit()
            editor?.putBoolean(PROPERTY_REG_WITH_SERVER, state)
            editor?.apply()
        }

        private fun unregisterFromServer(regId: String, context: Context) {
            try {
                WebAppService.executeOrThrow(WebAppService.getInstance().humanService().removeGcmRegistrationID(regId))
                setRegisteredWithServer(context, false)
                // Only the first 17 characters of the ID are logged, since IntRange(0, 16)
                // includes both ends.
                Timber.tag(TAG).d("Unregistered with Acme Server. FCM registration ID: %s",
                        regId.slice(IntRange(0, 16)))
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error removing GCM token")
            }
        }

        /**
         * The account's auth token is sent with the ID. A 409 response counts as success and sets
         * the flag. Other HTTP errors and I/O errors leave the flag unchanged and are not
         * rethrown, while any other exception reaches the Completable in registerOnServer.
         */
        private fun registerWithServer(accountHelper: AccountHelper, regid: String, context: Context) {
            try {
                // The HttpException and IOException handled below come from this request or from
                // executeOrThrow running it.
                val result = WebAppService.getInstance().humanService().addGcmRegistrationID(accountHelper.getAuthToken(), regid)
                WebAppService.executeOrThrow(result)
                setRegisteredWithServer(context, true)
                Timber.tag(TAG).d("Registered with Acme Server. FCM registration ID: %s",
                        regid.slice(IntRange(0, 16)))
            } catch (e: HttpException) {
                // A conflict means the ID is already registered on the server
                if (e.response() != null && e.response()!!.code() == 409) {
                    setRegisteredWithServer(context, true)
                    Timber.tag(TAG).d("Registered with Acme Server. FCM registration ID: %s",
                            regid.slice(IntRange(0, 16)))
                } else {
                    e.printStackTrace()
                }
            } catch (e: IOException) {
                Timber.tag(TAG).e(e, "Couldn't register on Acme server")
            }
        }

        @JvmStatic
        fun registerOnServer(context: Context) {
            // Nothing is sent unless there is both an account and a current, non-stale ID;
            // otherwise the call does nothing.
            val accountHelper = AccountHelper.findAccount(context)
            val regId = getRegistrationId(context)
            if (accountHelper != null && regId.isNotEmpty()) {
                // Errors that escape registerWithServer are reported and logged, and then
                // onErrorComplete ends the chain normally, so the fire-and-forget subscription
                // never delivers an error.
                Completable.fromAction { registerWithServer(accountHelper, regId, context) }
                        .subscribeOn(Schedulers.io())
                        .doOnError { ErrorReporter.recordException(it) }
                        .doOnError { Timber.w(it, "registerOnAliveServer failed") }
                        .onErrorComplete()
                        .subscribe()
            }
        }

        /**
         * Stores the registration ID and app versionCode in the application's
         * {@code SharedPreferences}.
         *
         * @param context application's context.
         * @param regId   registration ID
         */
        @JvmStatic
        fun saveRegistrationId(context: Context, regId: String) {
            val prefs = getPreferences(context)
            val appVersion = AppUtils.getVersionCode(context).toInt()
            // Clearing stores an empty string rather than removing the key, and getRegistrationId
            // treats empty as missing.
            if (regId.isEmpty()) {
                Timber.tag(TAG).d("Clearing registration.")
            } else {
                Timber.tag(TAG).d("Saving registration. App version $appVersion")
            }
            val editor = prefs?.edit()
            editor?.putString(PROPERTY_REG_ID, regId)
            // The current version code is stored even when clearing, and it is the value
            // getRegistrationId compares against next time.
            editor?.putInt(PROPERTY_APP_VERSION, appVersion)
            editor?.apply()
        }
    }

    /**
     * Unlike the companion methods, this one needs an instance. On success it clears only the
     * server flag and leaves the local ID in preferences. unregisterFromServer catches its own
     * exceptions, so the error handlers here see only failures outside that method.
     */
    fun unregisterOnServer(context: Context) {
        val regId = getRegistrationId(context)
        if (regId.isNotEmpty()) {
            Completable.fromAction { unregisterFromServer(regId, context) }
                    .subscribeOn(Schedulers.io())
                    .doOnError { ErrorReporter.recordException(it) }
                    .doOnError { Timber.w(it, "unregisterOnAliveServer failed") }
                    .subscribe()
        }
    }

}
