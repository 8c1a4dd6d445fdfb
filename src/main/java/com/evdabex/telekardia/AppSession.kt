package com.evdabex.telekardia

import android.os.Handler
import android.os.Looper
import app.webapp.WebAppService
import com.evdabex.aliveecg.UserProfile
import timber.log.Timber

/**
 * The signed-in session as the telehealth screens see it: its auth manager fetches the JWT that a
 * page is loaded with, and its user profile is the one stored on this device.
 */
class AppSession private constructor() {

    private val authManager = AuthManager()

    fun getAuthManager(): AuthManager = authManager

    fun getUserProfile(): UserProfile = UserProfile.load()

    /**
     * fetchJwt asks the web service for a JWT off the main thread and reports on the main thread:
     * (true, token) on success, (false, null) on any failure.
     */
    class AuthManager {
        fun fetchJwt(callback: (Boolean, String?) -> Unit) {
            val main = Handler(Looper.getMainLooper())
            Thread {
                val token = try {
                    val response = WebAppService.getInstance().kardiaService()
                        .getConsumerJwt("RestController.autoAuthtoken").execute()
                    if (response.isSuccessful) response.body()?.jwt else null
                } catch (e: Exception) {
                    Timber.e(e, "JWT request failed")
                    null
                }
                main.post { callback(token != null, token) }
            }.start()
        }
    }

    companion object {
        private val instance = AppSession()

        @JvmStatic
        fun getInstance(): AppSession = instance
    }
}
