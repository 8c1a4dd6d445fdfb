package analytics

import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.UserProfile
import com.evdabex.api.AliveEcgKit
import com.evdabex.api.BaseEvdabexApi
import com.evdabex.api.EvdaBexServer
import com.evdabex.api.InitListener
import com.evdabex.sync.AccountHelper
import com.evdabex.sync.ServerUrls
import io.reactivex.Completable

/**
 * Starts the recording kit (AliveEcgKit) for the signed-in user and clears its stored session on
 * logout. With SDK authentication on the profile, the kit fetches its configuration with the
 * account's token; otherwise it applies its fixed configuration.
 */
object AuthKitInitializer {

    fun initialize(profile: UserProfile): Completable = Completable.create { emitter ->
        val context = AliveECGApp.getAppContext()
        val sdkAuth = profile.sdkAuthEnabled == true
        val token = if (sdkAuth) AccountHelper.findAccount(context)?.authToken else null
        AliveEcgKit.initialize(context, token, "", object : InitListener {
            override fun onInitComplete() {
                emitter.onComplete()
            }

            override fun onInitError(e: Throwable) {
                emitter.tryOnError(e)
            }
        }, server(), "appName", "com.evdabex.aliveecg", profile.publicId ?: "", false, sdkAuth, false)
    }

    fun logout(): Completable = Completable.fromAction {
        BaseEvdabexApi.deleteSdkSharedPreferences(AliveECGApp.getAppContext())
    }

    private fun server(): EvdaBexServer = when {
        ServerUrls.isDevServer() -> EvdaBexServer.DEVELOPMENT_US
        ServerUrls.isStagingServer() -> EvdaBexServer.STAGING_GLOBAL
        else -> EvdaBexServer.PRODUCTION_GLOBAL
    }
}
