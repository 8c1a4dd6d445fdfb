/*
 * Turns incoming deep-link data into KardiaDeeplink values and then acts on them by starting
 * activities, navigating a NavController or showing dialogs. The data can be intent extras,
 * use-case query URIs, custom-scheme or https URIs, or plain URL strings. fromBundle,
 * fromUseCaseUri, fromUri and parseLegacyDeeplink do the parsing; launchDeeplink dispatches on the
 * concrete deeplink type, and handleUrl pairs string matching with fromUri before calling
 * launchDeeplink. Most screens hosted by MainActivity are reached by putting a deeplink under the
 * "deeplink_type" extra, the same key that fromBundle reads and withDeeplinkExtra writes. The
 * object holds no state of its own, and profile and access data are loaded fresh on each call.
 */
package com.evdabex.aliveecg.deeplink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import app.alrirex.BasicTourNavigation
import app.alrirex.BasicTourNavigation.LaunchLocation
import app.alrirex.BasicTourNavigation.Positive.BasicTourStep
import app.alrirex.BasicTourNavigation.Positive.KCTourStep
import app.alrirex.BasicTourNavigation.Positive.NiterraTourStep
import app.dialog2.AppDialogs
import app.ecg.manager.TelekardiaManager
import app.util2.UpSellNavigator
import com.evdabex.telekardia.utils.AppUtils
import app.dialog.AlertDialogFragment
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.ResourceIds
import app.attrs.StringIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.deeplink.KardiaDeeplink.*
import com.evdabex.aliveecg.kardiav2.MainActivity
import com.evdabex.aliveecg.kardiav2.ui.HtmlContentSummaryActivity
import com.evdabex.aliveecg.kardiav2.ui.chat.ui.ChatBotActivity
import com.evdabex.aliveecg.kardiav2.ui.profile.ConnectionDialogFragment
import com.evdabex.aliveecg.presenter.WebViewActivity
import com.evdabex.aliveecg.presenter.bp.RecordBloodPressureActivity
import com.evdabex.data.models.AccountType
import com.evdabex.data.models.PlanStatus
import com.evdabex.ecg.record.ConsumerEkgActivity
import com.evdabex.onboarding.EkgDeviceOnboardingActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import logging.Logger2
import java.util.Locale
import device.DeviceType
import styles.AlertIconStyle

/**
 * Central deep link router for handling all deep link navigation in the app.
 */
object DeeplinkRouter {

    fun fromBundle(extras: Bundle?): KardiaDeeplink? {
        var deeplink: KardiaDeeplink? = null
        if (extras != null) {
            if (extras.containsKey("deeplink_type")) {
                // The cast only allows KardiaDeeplink or null; a Parcelable of any other type
                // under this key makes the cast throw ClassCastException.
                deeplink = extras.getParcelable<Parcelable>("deeplink_type") as KardiaDeeplink?
            } else if (extras.containsKey("deep_link")) {
                Logger2.debug("InAppMessaging Deeplink found")
                val url = extras.getString("deep_link", "")
                deeplink = parseLegacyDeeplink(url)
            }
        }
        return deeplink
    }

    /**
     * Picks a deeplink from the "useCase" query parameter, matched case-insensitively by
     * lowercasing both sides. Every case except kcUpgradePremium also needs "userID". Example:
     * ?useCase=innerCircle&userID=42 yields InnerCircle("42"), while ?useCase=innerCircle alone,
     * or an unknown use case, yields null.
     */
    fun fromUseCaseUri(deeplink: Uri?): KardiaDeeplink? {
        var appDeeplink: KardiaDeeplink? = null
        if (deeplink != null) {
            val useCase = deeplink.getQueryParameter("useCase")
            if (useCase != null) {
                val userId = deeplink.getQueryParameter("userID")
                // Locale.ROOT keeps the lowercasing independent of the device language, so a
                // locale such as Turkish cannot change how "I" is lowercased and break a match.
                val locale = Locale.ROOT
                when (useCase.lowercase(locale)) {
                    "renewMembership".lowercase(locale) -> {
                        // userStatus is optional and passed on as null when absent; only userId
                        // decides whether the deeplink is built.
                        val userStatus = deeplink.getQueryParameter("userStatus")
                        if (userId != null) {
                            appDeeplink = KcRenewSubscription(userId, userStatus)
                        }
                    }

                    "kcPurchase".lowercase(locale) -> if (userId != null) {
                        appDeeplink = KCPurchase(userId)
                    }

                    "innerCircle".lowercase(locale) -> if (userId != null) {
                        appDeeplink = InnerCircle(userId)
                    }

                    "ekgRecording".lowercase(locale) -> {
                        if (userId != null) {
                            appDeeplink = EkgRecording(userId)
                        }
                    }

                    "welnoNia".lowercase(locale) -> if (userId != null) {
                        appDeeplink = WelnoNia(userId)
                    }

                    "onDemandSummary".lowercase(locale) -> if (userId != null) {
                        appDeeplink = OnDemandSummary(userId)
                    }

                    "kcUpgradePremium".lowercase(locale) -> {
                        // No userID check here, because this deeplink carries no user.
                        appDeeplink = UpgradePremiumAccount()
                    }
                }
            }
        }
        return appDeeplink
    }

    /**
     * Loads the saved profile and picks a response by the account type of its plan. KARDIA_CARE
     * gets a connection dialog, the PPP, Pro and Care Plus tiers get a purchase error dialog with
     * their own title, and BASIC starts the upsell flow. A null plan status or account type only
     * logs a warning, and any other type does nothing. The fragment must be attached, since
     * requireContext throws otherwise.
     */
    fun handleAccountError(fragment: Fragment) {
        val profile = UserProfile().load2()
        val context = fragment.requireContext()
        val status: PlanStatus? = profile.planStatus
        val accountType = status?.accountType
        if (accountType == null) {
            Logger2.warn("Account type is null and plan status from profile is " + profile.planStatus)
            return
        }
        when (accountType) {
            AccountType.KARDIA_CARE -> {
                // The listener keeps this profile snapshot and context; at confirm time it uses
                // them to choose between the basic tour and the tutorials home screen.
                val dialog = ConnectionDialogFragment(ProfileErrorDialogListener(profile, context))
                dialog.show(fragment.childFragmentManager, "KcErrorDialog")
            }

            // Both PPP variants get their own title but share the planMessage text used for the
            // Care Plus tiers.
            AccountType.PPP, AccountType.GRANDFATHER_PPP -> {
                val titlePPP = context.getString(StringResources.pppTitle)
                val messagePPP = context.getString(StringResources.planMessage)
                showPurchaseError(fragment, titlePPP, messagePPP)
            }

            AccountType.KARDIA_PRO -> {
                val titlePro = context.getString(StringResources.proTitle)
                val messagePro = context.getString(StringResources.proMessage)
                showPurchaseError(fragment, titlePro, messagePro)
            }

            AccountType.KARDIA_CARE_PLUS, AccountType.KARDIA_CARE_PLUS_HIGHER_TIER -> {
                val titlePlan = context.getString(StringResources.planTitle)
                val messagePlan = context.getString(StringResources.planMessage)
                showPurchaseError(fragment, titlePlan, messagePlan)
            }

            AccountType.BASIC -> showUpgradeDialog(context)
            else -> {}
        }
    }

    /**
     * Delegates to UpSellNavigator.startUpSell with the given context; both BASIC account handling
     * and an UpgradeAccount deeplink launched from an activity reach it.
     */
    private fun showUpgradeDialog(context: Context) {
        UpSellNavigator.startUpSell(context)
    }

    /**
     * Opens the support request form through AppUtils.openUrl; the purchase error dialog's
     * negative callback is the only caller.
     */
    private fun openSupportRequest(context: Context) {
        AppUtils.openUrl(
            context,
            "https://helpdesk.example/hc/en-us/requests/new?ticket_form_id=<TICKET_FORM_ID>"
        )
    }

    /**
     * Shows a standard alert with the given title and message and with OK and Cancel labels. It is
     * hosted in the fragment's child fragment manager, so it is tied to that fragment.
     * PurchaseErrorDialogListener turns the negative callback into a support request.
     */
    private fun showPurchaseError(fragment: Fragment, title: String, message: String) {
        val activity = fragment.requireActivity()
        val dialog = AlertDialogFragment(
            activity,
            AlertDialogFragment.ErrorDialogStyle.STANDARD,
            AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
            title,
            message,
            Gravity.CENTER,
            AlertIconStyle.defaultStyle,
            StringIds.alertPrimary,
            DrawableResources.alertIcon,
            StringIds.alertSecondary,
            fragment.requireContext().getString(StringResources.okLabel),
            fragment.requireContext().getString(StringResources.cancelLabel),
            "",
            PurchaseErrorDialogListener(fragment)
        )
        dialog.show(fragment.childFragmentManager, "KcPurchaseErrorDialog")
    }

    /**
     * Navigates to the WelnoNia destination only when TelekardiaManager reports full access;
     * otherwise an error dialog is shown on the activity and no navigation happens.
     */
    fun navigateWelnoNia(activity: FragmentActivity, navController: NavController) {
        val result = TelekardiaManager().isFullAccess()
        if (result) navController.navigate(ResourceIds.welnoniaDestination) else showWelnoNiaError(
            activity
        )
    }

    private fun showWelnoNiaError(activity: FragmentActivity) {
        // Pro users get a separate message; all other users get the generic one.
        val stringRes: Int = if (UserProfile.load().isKardiaPro) {
            StringResources.welnoNiaErrorProMessage
        } else {
            StringResources.welnoNiaErrorMessage
        }

        val message = activity.getString(stringRes)

        // The message goes in the title slot with an empty body, and no listener is passed, so
        // this router reacts to no button of this dialog.
        val dialog = AlertDialogFragment(
            activity,
            AlertDialogFragment.ErrorDialogStyle.STANDARD,
            AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
            message,
            "",
            Gravity.CENTER,
            AlertIconStyle.defaultStyle,
            StringIds.alertPrimary,
            activity.getString(StringResources.okLabel),
            "",
            "",
            null
        )
        dialog.show(activity.supportFragmentManager, "WelnoNiaErrorDialog")
    }

    /**
     * Opens device onboarding when the stored debug EKG device is UNSPECIFIED, and the recording
     * screen otherwise. No FLAG_ACTIVITY_NEW_TASK is added, and launchDeeplink calls it only with
     * an Activity context.
     */
    fun startEkgOrOnboarding(context: Context) {
        val intent =
            if (AppPreferencesActivity.getDebugEkgDevice() == DeviceType.UNSPECIFIED) Intent(
                context,
                EkgDeviceOnboardingActivity::class.java
            ) else Intent(
                context,
                ConsumerEkgActivity::class.java
            )
        context.startActivity(intent)
    }

    /**
     * Maps a basic tour step to a screen and passes the same bundle on as navigation arguments or
     * intent extras. CLINICIAN_REVIEW opens the recording activity, the report and CARE steps go
     * to the history report, WELNONIA goes to its destination, and every other step falls back to
     * home.
     */
    @JvmStatic
    fun navigateBasicTour(deeplink: BasicTour, bundle: Bundle, navController: NavController, context: Context) {
            val step = deeplink.step
            when (step) {
                BasicTourStep.CLINICIAN_REVIEW -> {
                    startEkgActivity(context, bundle)
                }
                BasicTourStep.HEALTH_HISTORY, BasicTourStep.GENERATE_REPORT, BasicTourStep.CARE -> {
                    navController.navigate(ResourceIds.historyReportDestination, bundle)
                }
                BasicTourStep.WELNONIA -> {
                    navController.navigate(ResourceIds.welnoniaDestination, bundle)
                }
                else -> {
                    navController.navigate(ResourceIds.homeDestination, bundle)
                }
            }
    }

    /**
     * Steps about recording and analysis start the EKG activity, and history and care steps show
     * the history report. CARE_PLAN and PROFILE navigate to the WelnoNia destination,
     * PROFILE_INNER_CIRCLE to profile and HISTORY to home. Unlisted steps land on profile.
     */
    @JvmStatic
    fun navigateKCTour(deeplink: KCTour, bundle: Bundle, navController: NavController, context: Context) {
        when (deeplink.step) {
            KCTourStep.INSTANT_ANALYSIS,
            KCTourStep.CLINICIAN_REVIEW,
            KCTourStep.CLINICIAN_REVIEW_CREDITS -> {
                startEkgActivity(context, bundle)
            }
            KCTourStep.HISTORY_GENERATE_REPORT,
            KCTourStep.EKG_HISTORY_SAVED,
            KCTourStep.CARE -> {
                navController.navigate(ResourceIds.historyReportDestination, bundle)
            }
            KCTourStep.CARE_PLAN,
            KCTourStep.PROFILE -> {
                navController.navigate(ResourceIds.welnoniaDestination, bundle)
            }
            KCTourStep.PROFILE_INNER_CIRCLE -> {
                navController.navigate(ResourceIds.profileDestination, bundle)
            }
            KCTourStep.HISTORY -> {
                navController.navigate(ResourceIds.homeDestination, bundle)
            }

            KCTourStep.DONE -> {
                // DONE returns to where the tour was started: profile for PROFILE or SETTINGS
                // launches, home for any other launch location.
                when (deeplink.launchLocation) {
                    LaunchLocation.PROFILE, LaunchLocation.SETTINGS -> {
                        navController.navigate(ResourceIds.profileDestination, bundle)
                    }
                    else -> {
                        navController.navigate(ResourceIds.homeDestination, bundle)
                    }
                }
            }
            else -> {
                navController.navigate(ResourceIds.profileDestination, bundle)
            }
        }
    }

    /**
     * Only three steps have their own target here; every other step, listed or not, goes home.
     */
    @JvmStatic
    fun navigateNiterraTour(deeplink: NiterraTour, bundle: Bundle, navController: NavController, context: Context) {
        val step = deeplink.step
        when (step) {
            NiterraTourStep.CLINICIAN_REVIEW_CREDITS -> {
                startEkgActivity(context, bundle)
            }
            NiterraTourStep.HISTORY_GENERATE_REPORT -> {
                navController.navigate(ResourceIds.historyReportDestination, bundle)
            }
            NiterraTourStep.WELNONIA -> {
                navController.navigate(ResourceIds.welnoniaDestination, bundle)
            }
            else -> {
                navController.navigate(ResourceIds.homeDestination, bundle)
            }
        }
    }

    /**
     * Copies the whole bundle into the intent extras, so the recording screen receives the tour
     * state. No NEW_TASK flag is added, so the context must be able to start an activity directly,
     * such as an Activity.
     */
    private fun startEkgActivity(context: Context, bundle: Bundle) {
        val intent = Intent(context, ConsumerEkgActivity::class.java)
        intent.putExtras(bundle)
        context.startActivity(intent)
    }

    /**
     * Writes the deeplink under the same "deeplink_type" key that fromBundle reads, changing the
     * given bundle in place and returning it so calls can be chained.
     */
    fun withDeeplinkExtra(bundle: Bundle, acDeeplink: KardiaDeeplink): Bundle {
        bundle.putParcelable("deeplink_type", acDeeplink)
        return bundle
    }

    /**
     * Only the negative callback is overridden; the other dialog actions keep the base listener
     * behaviour.
     */
    private class PurchaseErrorDialogListener constructor(private val fragment: Fragment) :
        AlertDialogFragment.AlertDialogListener() {
        override fun onNegative(v: View) {
            openSupportRequest(fragment.requireContext())
        }
    }

    /**
     * On confirm, KardiaCare profiles start the basic tour marked as launched from PROFILE. Other
     * profiles get the tutorials home screen through launchDeeplink, which restarts MainActivity
     * in a cleared task. The profile is the snapshot taken in handleAccountError and is not
     * reloaded at click time.
     */
    private class ProfileErrorDialogListener(
        private val profile: UserProfile,
        private val context: Context
    ) : ConnectionDialogFragment.DialogClickListener() {
        override fun onConfirmClick(v: View) {
            if (profile.isKardiaCare) {
                BasicTourNavigation.startBasicTour(context, LaunchLocation.PROFILE)
            } else {
                launchDeeplink(context, KardiaHomeScreenKardiaPlusTutorials())
            }
        }
    }

    /**
     * Recognises the "kardia" and "ackardia" schemes with the hosts "inappwebview", which needs a
     * url parameter, and "summary", whose parameters may each be null. Any https URI becomes an
     * in-app web view of itself, with two exceptions. Hosts containing the shopping-app marker get
     * a rewritten app URI, and vendor hosts whose useCase contains kcUpgradePremium give null.
     * Other schemes and unknown hosts give null.
     */
    fun fromUri(deeplink: Uri): KardiaDeeplink? {
        if (deeplink.scheme == "kardia" || deeplink.scheme == "ackardia") {
            when (deeplink.host) {
                "inappwebview" -> {
                    // The return inside let exits fromUri; a missing url skips it and ends at the
                    // final null.
                    deeplink.getQueryParameter("url")?.let { url ->
                        return OpenInAppWebView(url)
                    }
                }

                "summary" -> {
                    val summaryUrl = deeplink.getQueryParameter("url")
                    val title = deeplink.getQueryParameter("title")
                    val loadingMessage = deeplink.getQueryParameter("loadingMessage")
                   return OpenHtmlContentSummaryScreen(summaryUrl, title, loadingMessage)
                }
            }
        }
        else if (deeplink.scheme == "https") {

            // A null host skips both special cases and falls through to the generic web view
            // below.
            deeplink.host?.let { host ->
               if(host.contains("amazon")) {
                   // Only the scheme is replaced; host, path and query stay as they were, so
                   // /p?x=1 is kept unchanged.
                   val amazonAppDeeplink = deeplink.buildUpon()
                       .scheme("com.amazon.mobile.shopping.web")
                       .build()

                   // The original https string is kept as the fallback that launchDeeplink opens
                   // in a web view if starting the app URI throws.
                   return OpenAmazonApp(amazonAppDeeplink, deeplink.toString())
               } else if(host.contains("www.vendor.example")) {

                   // This is a substring check on useCase. A match returns null, so handleUrl
                   // launches nothing, while any other URL on this host falls through to the web
                   // view.
                   deeplink.getQueryParameter("useCase")?.let {  useCase ->
                       if (useCase.contains("kcUpgradePremium")) {
                           return null
                       }
                    }
                }
            }
            return OpenInAppWebView(deeplink.toString())
        }
        return null
    }

    private fun parseLegacyDeeplink(deeplink: String): KardiaDeeplink? {
        Logger2.info("InAppMessage onCreate called$deeplink")
        if (deeplink == "kardia://shopify") {
            return ShopifyTab()
        }
        if (deeplink == "kardia://recordbp") {
            return KCBPRecording()
        }

        if (deeplink == "kardia://askkardia") {
            return OpenAskChatBoat()
        }

        if (deeplink == "kardia://scheduleconsultation") {
            return KCBookCardiologyConsultation()
        }
        if (deeplink == "kardia://upgrade") {
            return UpgradeAccount()
        }

        if (deeplink == "kardia://profile") {
            return KCProfileTab()
        }

        if (deeplink == "kardia://care") {
            return KCCareTeam()
        }

        if (deeplink == "kardia://careteam") {
            return KCCareTeam()
        }
        if (deeplink == "kardia://home") {
            return KardiaHomeScreen()
        }

        if (deeplink == "kardia://history") {
            return EkgHistoryTab()
        }
        if (deeplink == "kardia://recordekg") {
            // The user comes from the stored profile, not from the URL; with no publicId the
            // result is null instead of an EkgRecording.
            val publicId = UserProfile.load().publicId
            return publicId?.let {
                EkgRecording(
                    it
                )
            }
        }
        return null
    }

    /**
     * Dispatches on the concrete deeplink type. Screens inside MainActivity are reached by putting
     * a deeplink under "deeplink_type". EkgRecording, KCBPRecording, UpgradeAccount and
     * OpenAskChatBoat act directly when given an Activity and go through MainActivity only
     * otherwise. Web branches check network validation only for AppCompatActivity contexts, and
     * unknown types are only logged.
     */
    fun launchDeeplink(context: Context, acDeeplink: KardiaDeeplink) {
        if (acDeeplink is EkgHistoryTab) {
            val intent = Intent(context, MainActivity::class.java)
            // NEW_TASK with CLEAR_TASK finishes every activity in the task before MainActivity
            // starts, so Back does not return to the caller.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // A new instance is stored instead of the argument, so MainActivity receives the type
            // and not the caller's object.
            intent.putExtra("deeplink_type", EkgHistoryTab())
            context.startActivity(intent)
        } else if (acDeeplink is KardiaHomeScreenKardiaPlusTutorials) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("deeplink_type", KardiaHomeScreenKardiaPlusTutorials())
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        } else if (acDeeplink is KCTour || acDeeplink is NiterraTour || acDeeplink is BasicTour) {
            val intent = Intent(context, MainActivity::class.java)
            // Tour deeplinks are passed on as they are, so their step and launch location reach
            // MainActivity for the navigateXTour methods.
            intent.putExtra("deeplink_type", acDeeplink)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        } else if (acDeeplink is KardiaHomeScreen) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("deeplink_type", KardiaHomeScreen())
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        } else if (acDeeplink is KCCareTeam) {
            Logger2.info("InAppMessage KCCareTeam")
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("deeplink_type", KCCareTeam())
            // Only non-activity contexts get the flags; from an Activity the care team screen is
            // pushed on top of the existing stack.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            context.startActivity(intent)
        } else if (acDeeplink is KCProfileTab) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("deeplink_type", KCProfileTab())
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            context.startActivity(intent)
        } else if (acDeeplink is EkgRecording) {
            // From an activity, recording starts at once and the deeplink's own user id is not
            // used. Otherwise MainActivity gets a new EkgRecording built from the stored publicId.
            if (context is Activity) {
                startEkgOrOnboarding(context)
            } else {
                val intent: Intent = Intent(context, MainActivity::class.java)
                // When the stored profile has no publicId the extra value is null, and the
                // caller's EkgRecording is never forwarded.
                intent.putExtra(
                    "deeplink_type",
                    UserProfile.load().publicId?.let {
                        EkgRecording(
                            it
                        )
                    }
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context.startActivity(intent)
            }
        } else if (acDeeplink is KCBPRecording) {
            val intent: Intent
            if (context is Activity) {
                // The blood pressure screen is opened directly and gets no deeplink extra.
                intent = Intent(context, RecordBloodPressureActivity::class.java)
            } else {
                intent = Intent(context, MainActivity::class.java)
                intent.putExtra(
                    "deeplink_type",
                    KCBPRecording()
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            context.startActivity(intent)
        } else if (acDeeplink is KCBookCardiologyConsultation) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("deeplink_type", KCBookCardiologyConsultation())
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            context.startActivity(intent)
        }

        else if (acDeeplink is UpgradeAccount) {
            if (context is Activity) {
                // From an activity the upsell flow starts in place instead of restarting
                // MainActivity.
                showUpgradeDialog(context)
            } else {
                val intent = Intent(context, MainActivity::class.java)
                intent.putExtra("deeplink_type", UpgradeAccount())
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context.startActivity(intent)
            }
        }
        else if (acDeeplink is UpgradePremiumAccount) {
            // This type always goes through MainActivity with a cleared task, whatever the context
            // type.
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("deeplink_type", UpgradePremiumAccount())
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }
        else if (acDeeplink is OpenInAppWebView) {
            // The cast holds because AppCompatActivity extends FragmentActivity. Other contexts
            // skip the network check and launch right away.
            if (context is AppCompatActivity && !AliveECGApp.isNetworkValidated()) {
                AppDialogs.showNetworkError(context as FragmentActivity)
            } else {
                // Failures from parsing the URL or from launching are logged and swallowed, so the
                // caller gets no signal.
                try {
                    WebViewActivity.launch(
                        context,
                        Uri.parse(
                            (acDeeplink as OpenInAppWebView).url
                        ),
                        ""
                    )
                } catch (e: Exception) {
                    Logger2.error(e)
                }
            }
        } else if (acDeeplink is OpenAmazonApp) {
            try {
                // If no installed app handles the rewritten URI, startActivity throws
                // ActivityNotFoundException and control moves to the web fallback.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setData((acDeeplink as OpenAmazonApp).appDeepLinkUri)
                context.startActivity(intent)

            } catch (e: Exception) {
                Logger2.error(e)
                FirebaseCrashlytics.getInstance().recordException(e)
                // The fallback has its own guard, so a second failure is also logged and reported
                // but never thrown to the caller.
                try {
                    // Applies the same network gate as the web view branch, here only to the
                    // fallback URL.
                    if (context is AppCompatActivity && !AliveECGApp.isNetworkValidated()) {
                        AppDialogs.showNetworkError(context as FragmentActivity)
                    } else {
                        WebViewActivity.launch(
                            context,
                            Uri.parse(
                                (acDeeplink as OpenAmazonApp).fallBackWebUrl
                            ),
                            ""
                        )
                    }
                } catch (ex: Exception) {
                    Logger2.error(ex)
                    FirebaseCrashlytics.getInstance().recordException(ex)

                }
            }
        }
        else if (acDeeplink is OpenAskChatBoat) {
            if (context is Activity) {
                val intent = Intent(context, ChatBotActivity::class.java).apply {
                    putExtra("ask_chat_icon_clicked", 3)
                }
                context.startActivity(intent)
            } else {
                val intent = Intent(context, MainActivity::class.java)
                intent.putExtra("deeplink_type", OpenAskChatBoat())
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context.startActivity(intent)
            }
        }
        else if (acDeeplink is ShopifyTab) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("deeplink_type", ShopifyTab())
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        } else if (acDeeplink is OpenHtmlContentSummaryScreen) {
            if (context is AppCompatActivity && !AliveECGApp.isNetworkValidated()) {
                AppDialogs.showNetworkError(context as FragmentActivity)
            } else {
                val intent = Intent(context, HtmlContentSummaryActivity::class.java)
                // The whole deeplink, including a possibly null url, title and loading message,
                // goes to HtmlContentSummaryActivity under "deeplink_type".
                intent.putExtra("deeplink_type", acDeeplink)
                // AppCompatActivity contexts open the summary in the current task; any other
                // context, plain Activity subclasses included, gets NEW_TASK with CLEAR_TASK.
                if(context is AppCompatActivity) {
                    context.startActivity(intent)
                }
                else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    context.startActivity(intent)
                }
            }
        }
        else {
            // Types no branch handles only produce a debug log line; nothing is launched.
            Logger2.debug("No deep link found")
        }
    }

    fun handleUrl(url: String, activity: Activity) {
        if(url == "kardia://shopify") {
            launchDeeplink(AliveECGApp.getInstance().applicationContext, ShopifyTab())
        }
        else if(url.contains("kardia://askkardia")) {
            launchDeeplink(activity, OpenAskChatBoat())
        }
        else if(url == "kardia://home") {
            launchDeeplink(AliveECGApp.getInstance().applicationContext, KardiaHomeScreen())
        }
        else if(url.contains("kardia://history")) {
            launchDeeplink(AliveECGApp.getInstance().applicationContext, EkgHistoryTab())
        }
        else if(url == "kardia://careteam" || url == "kardia://care") {
            launchDeeplink(AliveECGApp.getInstance().applicationContext, KCCareTeam())
        }
        else if(url == "kardia://profile") {
            launchDeeplink(AliveECGApp.getInstance().applicationContext, KCProfileTab())
        }
        else if(url == "kardia://recordekg") {
            // An empty or missing publicId means nothing is launched for this URL.
            if(!UserProfile.load().publicId.isNullOrEmpty()) {
                val publicId = UserProfile.load().publicId!!
                launchDeeplink(activity, EkgRecording(publicId))
            }
        }
        else if(url == "kardia://recordbp") {
            launchDeeplink(activity, KCBPRecording())
        }
        else if(url == "kardia://scheduleconsultation") {
            launchDeeplink(activity, KCBookCardiologyConsultation())
        }
        else if (url == "kardia://upgrade") {
            launchDeeplink(activity, UpgradeAccount())
        }
        else {
            // Uri.parse and the launch run inside one guard, so a failure in either is logged and
            // reported to Crashlytics instead of being thrown.
            try {
                val uri = Uri.parse(url)
                fromUri(uri)?.let {
                    launchDeeplink(activity, it)
                }
            }
            catch (e: Exception) {
                Logger2.error(e)
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }
}
