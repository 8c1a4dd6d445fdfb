/*
 * Routes app startup. onResume, on Android 13 and later after asking once for notification
 * permission, fetches any pending Firebase dynamic link and turns it into a deeplink, or null on
 * failure. routeStartup then picks the next screen from the stored profile and account: the
 * authenticator for sign-in or profile completion, or, when neither is needed, it runs
 * AuthKitInitializer and after a short delay opens MainActivity with this intent's extras, data
 * and the deeplink. onPause drops both a pending launch and an in-flight init, so the route is
 * worked out again on the next onResume.
 */
package com.evdabex.aliveecg

import analytics.AuthKitInitializer
import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.evdabex.aliveecg.deeplink.DeeplinkRouter
import com.evdabex.aliveecg.deeplink.KardiaDeeplink
import com.evdabex.aliveecg.kardiav2.MainActivity
import com.evdabex.sync.AccountHelper
import com.evdabex.sync.AliveAccountAuthenticatorActivity
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import logging.Logger2

class SplashActivity : AppCompatActivity() {

    companion object

    private var subscription : Disposable? = null
    /**
     * Keeps the permission prompt to one launch per activity instance; later resumes go straight
     * to link resolution.
     */
    private var permissionRequested = false
    /** Set when the permission result has already resolved the link, so the next onResume skips it. */
    private var resolvedFromResult = false

    /**
     * Created on the main thread along with the activity, so delayed launches run there and
     * onPause can cancel them all at once.
     */
    private val handler = Handler()

    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        onNotificationPermissionResult(isGranted)
    }

    /**
     * This runs before the onResume that follows the dialog; setting the flag makes that onResume
     * skip its own resolution, so the link is resolved only once.
     */
    private fun onNotificationPermissionResult(isGranted: Boolean?) {
        Logger2.d("Notification permission request result: $isGranted")
        // Continue regardless of result.
        resolvedFromResult = true
        resolveDynamicLink()
    }

    private fun onProfileResolved(profile: UserProfile, deeplink: KardiaDeeplink?) {
        scheduleLaunchMain(deeplink)
    }

    private fun requestNotificationPermission() {
        // Consumes the flag set by the permission result, so only the single resume right after
        // the dialog is skipped.
        if (resolvedFromResult) {
            resolvedFromResult = false
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            == PackageManager.PERMISSION_GRANTED) {

            resolveDynamicLink()
        } else if (!permissionRequested) {
            permissionRequested = true
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            resolveDynamicLink()
        }
    }

    private fun scheduleLaunchMain(deeplink: KardiaDeeplink?) {
        // Posted on handler rather than run directly, so onPause can cancel it if the user leaves
        // within the delay.
        handler.postDelayed({ launchMainActivity(deeplink) }, 500L)
    }

    /** Launches MainActivity, passing on this intent's extras, data and action
     *  together with the deeplink extras.
     */
    private fun launchMainActivity(deeplink: KardiaDeeplink?) {
        val intent = Intent();
        intent.component = android.content.ComponentName(this, MainActivity::class.java)
        Logger2.d("Start Main Activity!!${this.intent.extras}")

        this.intent?.extras?.let {
            intent.putExtras(it)
        }
        deeplink?.let {
            applyDeeplinkExtras(intent, it)
        }
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        this.intent?.let { curIntent ->
            intent.data = curIntent.data
            intent.action = curIntent.action
        }
        startActivity(intent)
        finish()
        @Suppress("DEPRECATION")
        overridePendingTransition(R.anim.splash_enter, R.anim.splash_exit)
    }

    private fun applyDeeplinkExtras(launchIntent: Intent, deeplink: KardiaDeeplink?) {
        if (deeplink == null) return
        // Starts from the starting intent's extras, or an empty Bundle when there are none, and
        // adds the deeplink through DeeplinkRouter before merging the result into the launch
        // intent.
        val baseExtras = intent?.extras ?: Bundle()
        launchIntent.putExtras(DeeplinkRouter.withDeeplinkExtra(baseExtras, deeplink))
    }

    private fun resolveDynamicLink() {
        val dynamicLinksClient: FirebaseDynamicLinks = FirebaseDynamicLinks.getInstance()
        val pendingDynamicLinkData: Task<PendingDynamicLinkData> =
            dynamicLinksClient.getDynamicLink(this.intent)
        // A success with no pending link passes a null link to fromUseCaseUri as is, while a
        // failure routes as if there were no deeplink.
        pendingDynamicLinkData.addOnSuccessListener { pendingDynamicLinkData: PendingDynamicLinkData? ->
            routeStartup(DeeplinkRouter.fromUseCaseUri(pendingDynamicLinkData?.link))
        }
            .addOnFailureListener {
                onDynamicLinkFailure(it)
            }
    }

    private fun onDynamicLinkFailure(e: Exception) {
        routeStartup(null)
    }

    private fun buildAuthIntent(tempToken: String?, isDeepLinkAction: Boolean): Intent {
        return Intent().apply {
            setClass(this@SplashActivity, AliveAccountAuthenticatorActivity::class.java)
            // Inside apply, intent resolves to the activity's starting intent, not the one being
            // built, so sign-in extras are forwarded only when that intent enabled email login.
            intent?.let { parentIntent ->
                if (parentIntent.getBooleanExtra("email_enable_login", false)) {
                    putExtra("email", parentIntent.getStringExtra("email"))
                    putExtra("password", parentIntent.getStringExtra("password"))
                    putExtra("email_enable_login", true)
                }
            }
            putExtra("appCaller", true)
            putExtra("tempToken", tempToken)
            putExtra("isDeepLinkAction", isDeepLinkAction)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
    }

    private fun buildProfileCompletionIntent(): Intent {
        return Intent().apply {
            setClass(this@SplashActivity, AliveAccountAuthenticatorActivity::class.java)
            putExtra("appCaller", true)
            putExtra("complete user profile", true)
        }
    }

    private fun startAndFinish(launch: Intent) {
        startActivity(launch)
        finish()
    }

    private fun resolveNextIntent(profile: UserProfile, isDeepLinkAction: Boolean): Intent? =
        when {
            AccountHelper.hasAccount(this) && isProfileComplete() -> buildProfileCompletionIntent()
            !AccountHelper.hasAccount(this) -> buildAuthIntent(null, isDeepLinkAction)
            !hasAccount(profile) -> Intent(this, AliveAccountAuthenticatorActivity::class.java)
            else -> null
        }

    private fun routeStartup(deeplink: KardiaDeeplink?) {
        val profile = UserProfile().load2()!!
        val hasDeepLinkAction = deeplink != null
        when (val launch = resolveNextIntent(profile, hasDeepLinkAction)) {
            null -> {
                // A non-null subscription means an init is still running, so a repeated
                // routeStartup does not start another.
                if (subscription == null) {
                    subscription = AuthKitInitializer.initialize(profile)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally { clearSubscription() }
                        .subscribe(Action { proceedAfterInit(profile, deeplink) }) { e ->
                            Logger2.e(e, "Error trying to init")
                            onProfileResolved(profile, deeplink)
                        }
                }
            }
            else -> {
                applyDeeplinkExtras(launch, deeplink)
                startAndFinish(launch)
            }
        }
    }

    private fun clearSubscription() {
        subscription = null
    }

    private fun proceedAfterInit(profile: UserProfile, deeplink: KardiaDeeplink?) {
        onProfileResolved(profile, deeplink)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    override fun onPause() {
        // Prevents a leak on the handler.
        handler.removeCallbacksAndMessages(null)
        // Disposing also fires doFinally, which clears subscription so the next routeStartup can
        // run the init again.
        subscription?.let { s ->
            if (!s.isDisposed) {
                s.dispose()
            }
        }
        super.onPause()
    }

    fun hasAccount(profile: UserProfile): Boolean {
        return AccountHelper.hasAccount(this)
    }

    // True when an account exists, the profile misses required fields
    // and the email and stored credentials are present.
    private fun isProfileComplete(): Boolean {
        val profile = UserProfile().load2()
        val account = AccountHelper.findAccount(this)
        return account?.let {
            // lastName counts as missing when null or blank, because the safe call yields null and
            // null != false is true.
            return@let (TextUtils.isEmpty(profile.firstName) ||
                    profile.lastName?.let { it.isBlank() } != false ||
                    profile.dob == Long.MIN_VALUE ||
                    profile.height == -1f ||
                    profile.gender == 2) &&
                    !(TextUtils.isEmpty(profile.email) ||
                            TextUtils.isEmpty(it.authToken) ||
                            TextUtils.isEmpty(it.password))
        } ?: false
    }

    override fun onResume() {
        super.onResume()
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions resolve
        // the link straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermission()
        } else {
            resolveDynamicLink()
        }
    }

}
