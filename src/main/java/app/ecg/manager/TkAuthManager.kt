/*
 * Implements SessionInfo as one object that answers each query by reading app state at call time.
 * Profile, plan and country fields come from UserProfile.load(), the regional code and debug
 * overrides from AppPreferencesActivity, and the stored account and token from AccountHelper.
 * Several getters return fields whose names differ from the interface method, so callers get
 * exactly the values read below. Many predicates reuse isSaudiArabia, isSubscribed or
 * getAccountType, so changing one of those changes its dependents. Re-authentication runs on an
 * RxJava io scheduler and reports back only through the CompletionListener.
 */
package app.ecg.manager

import android.content.res.Resources
import app.attrs.CompletionListener
import app.attrs.SessionInfo
import app.webapp.WebAppService
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.BooleanConstants
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.sync.AccountHelper
import com.evdabex.sync.ServerUrls
import com.evdabex.telekardia.models.network.UserProfileInfo
import com.evdabex.telekardia.models.WelnoNiaAppointment
import com.evdabex.telekardia.utils.AppUtils
import com.evdabex.telekardia.utils.EncryptedPreferences
import com.evdabex.telekardia.utils.Outcome
import com.evdabex.telekardia.utils.TelekardiaEnums
import com.google.gson.JsonObject
import timber.log.Timber
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object TkAuthManager : SessionInfo {

    override fun getUserProfile(): UserProfileInfo {
        val userProfile = UserProfile.load()
        // Debug overrides apply only when the build flag and the debug preference are both on;
        // otherwise the state from getUserIpState is passed through unchanged.
        return if (BooleanConstants.ENABLE_DEBUG_SETTINGS && AppPreferencesActivity.isDebugTkFeatureEnabled()) {
            var nhisState = AppPreferencesActivity.getUserIpState()
            // A non-blank debug override replaces the stored regional code
            val debugCode = AppPreferencesActivity.getDebugStateCode()
            if (debugCode != null && debugCode.trim().isNotEmpty()) {
                // Trimmed and upper-cased with Locale.ROOT so the result does not depend on the
                // device language; for example " ca " becomes "CA".
                nhisState = debugCode.trim().uppercase(Locale.ROOT)
            }

            UserProfileInfo(
                userProfile.publicId,
                userProfile.email,
                userProfile.firstName,
                userProfile.lastName,
                userProfile.dob,
                userProfile.gender,
                userProfile.height,
                userProfile.weight,
                nhisState,
                null,
            )
        } else {
            UserProfileInfo(
                userProfile.publicId,
                userProfile.email,
                userProfile.firstName,
                userProfile.lastName,
                userProfile.dob,
                userProfile.gender,
                userProfile.height,
                userProfile.weight,
                AppPreferencesActivity.getUserIpState(),
                null,
            )
        }
    }

    override fun getAccessToken(): String {
        // Returns the account's public id, the same value getUserId returns, not a stored token.
        return UserProfile.load().publicId
    }

    /** The telehealth API's base URL: the host's own server where it names one (its "app_server" property). */
    override fun getRefreshToken(): String {
        val useStaging = BooleanConstants.ALLOW_STAGING
        // The system property wins when set; only when it is absent does ALLOW_STAGING choose
        // between the two fixed hosts.
        return System.getProperty("app_server") ?: if (useStaging) {
            "https://api-staging.service.example"
        } else {
            "https://api-production.service.example"
        }
    }

    /** The patient's id in the telehealth API's paths: the account's public id. */
    override fun getUserId(): String {
        return UserProfile.load().publicId
    }

    override fun isAuthenticated(): Boolean {
        val enabled = BooleanConstants.ENABLE_DEBUG_SETTINGS
        // The result is the BooleanConstants debug flag alone; no account or session state is
        // consulted.
        return enabled
    }

    override fun getSessionTimeout(): Int {
        // Returns the credit count stored on the profile; getRequiredCredits, getRemainingCount
        // and getGuestCredits read the same field.
        val credits = UserProfile.load().welnoniaCredits
        return credits
    }

    override fun isSubscribed(): Boolean {
        val feature = UserProfile.load().isNiterraPlan
        return feature
    }

    override fun isVerified(): Boolean {
        val verify = UserProfile.load().isKardiaCarePlus
        return verify
    }

    override fun getAccountType(): Int? {
        // Null when the profile has no plan status or the awarded-credit value is null;
        // isCreditsAllowed and getConsultationCount build on this value.
        val type = UserProfile.load().getPlanStatus()?.getMaxAnnualTKAwardedCredits()
        return type
    }

    override fun logout() {
        // The coroutine runs in a new scope that nothing keeps, so logout returns before the
        // request finishes, and a failure is only logged.
        CoroutineScope(Dispatchers.IO).launch(context = Dispatchers.IO) {
            try {
                WebAppService.getInstance().fetchConnectionStatus("RestController.autoAuthtoken")
            } catch (throwable: Throwable) {
                Timber.e(throwable, "refreshStatus exception")
            }
        }
    }

    override fun getUserAgent(): String {
        // The !! throws NullPointerException if ServerUrls.userAgent returns null.
        val userAgent = ServerUrls.userAgent(
            AliveECGApp.getAppContext().getString(
                StringResources.user_agent
            )
        )!!
        return userAgent
    }

    override fun getLocale(): String {
        val label = UserProfile.load().accountTypeName
        return label
    }

    override fun getRegion(): String {
        val region = UserProfile.load().clinicianType
        return region
    }

    override fun getDisplayName(): String {
        // Returns the language code of the first system locale, such as "en"; if reading the
        // configuration throws, it falls back to the JVM default locale's language.
        try {
            val language: String =
                Resources.getSystem().configuration.locales[0].language
            Timber.i("language:-$language")
            return language
        } catch (e: Exception) {
            Timber.e("Exception while fetching language")
        }
        return Locale.getDefault().getLanguage() // Default app language
    }

    override fun getAuthToken(): String {
        val account = AccountHelper.findAccount(AliveECGApp.getAppContext())
        // An empty string stands for no stored account or no token, so callers must check for it
        // rather than for null.
        if (account != null && account.authToken != null) {
            return account.authToken!!
        }
        return ""
    }

    override fun setUpdateListener(details: CompletionListener) {
        Timber.d("attempting re-authentication")
        try {
            val helper = AccountHelper.findAccount(AliveECGApp.getAppContext())
            // Without a stored username and password there is nothing to re-authenticate with, so
            // the listener hears false at once and no request is made.
            if (helper == null || helper.userName == null || helper.password == null) {
                details.onCompleted(false, null)
                return
            }

            val username = helper.userName!!
            val password = helper.password!!
            val authParams = mapOf<String, String>("email" to username, "password" to password)

            Flowable.fromCallable {
                // fromCallable defers the request until subscription, and subscribeOn moves it
                // onto the io scheduler so the calling thread is not blocked.
                requestAuthToken(authParams)
            }.doOnError { e: Throwable ->
                ErrorReporter.recordException(e)
                Timber.e(e, "re-authentication failed")
                details.onCompleted(false, null)
            }
                .subscribeOn(Schedulers.io())
                .subscribe({ jsonObject: JsonObject ->
                    if (jsonObject.has("auth_token")) {
                        // The token is saved to the account before the listener is notified with
                        // it.
                        val authToken = jsonObject.get("auth_token").asString
                        helper.saveAuthToken(authToken)
                        details.onCompleted(true, authToken)

                    } else (
                            details.onCompleted(false, null)
                            )

                }) { throwable: Throwable ->
                    ErrorReporter.recordException(throwable)
                    Timber.e(throwable, "re-authentication failed throwable is: ")
                    details.onCompleted(false, null)
                }

        } catch (e: Exception) {
            ErrorReporter.recordException(e)
            Timber.e(e, "re-authentication failed")
            details.onCompleted(false, null)
        }
    }

    override fun setSessionEventListener(tkEvent: Outcome?) {
        Timber.d("TkEvent: $tkEvent and postToServer ${tkEvent?.isPostToServer}")
        // A null event is logged above and otherwise ignored.
        if (tkEvent == null) return
        // Only events flagged for posting reach ErrorReporter; any Outcome subtype other than the
        // three checked below is dropped without a log.
        if (tkEvent.isPostToServer) {
            if (tkEvent is Outcome.PartialOutcome) {
                ErrorReporter.logError(tkEvent.label)
            } else if (tkEvent is Outcome.FailedOutcome) {
                // Failed outcomes combine the message and the throwable's string form into one log
                // line.
                ErrorReporter.logError("${tkEvent.message} and exception is ${tkEvent.throwable}")
            } else if (tkEvent is Outcome.EmptyOutcome) {
                ErrorReporter.logError(tkEvent.label)
            }

        }
    }

    private fun requestAuthToken(authParams: Map<String, String>): JsonObject {
        try {
            val authToken: JsonObject =
                WebAppService.executeAndGetBody(
                    WebAppService.getInstance().humanService().authenticate(authParams)
                )
            return authToken
        } catch (e: Exception) {
            ErrorReporter.recordException(e)
            Timber.e(e, "re-authentication failed caught Exception")
        }
        // Reached only after a caught exception; the empty object has no auth_token, so
        // setUpdateListener takes its failure branch.
        return JsonObject()
    }

    override fun isTeleHealth(): Boolean = UserProfile.load().isTeleconsultations

    /**
     * Compares the trimmed country with the SA constant's name, ignoring case, so " sa " matches
     * and a null country gives false; isMultiCountry, isLocationHidden and isPriceHidden return
     * this same value.
     */
    override fun isSaudiArabia(): Boolean =
        TelekardiaEnums.CountryCode.SA.name.equals(UserProfile.load().country?.trim(), ignoreCase = true)

    override fun isMultiCountry(): Boolean = isSaudiArabia()

    /**
     * Because of the negation, a null or blank country counts as global; only a country equal to
     * "US" after trimming, in any case, returns false.
     */
    override fun isGlobalUser(): Boolean =
        !TelekardiaEnums.CountryCode.US.name.equals(UserProfile.load().country?.trim(), ignoreCase = true)

    override fun isLocationHidden(): Boolean = isSaudiArabia()

    override fun isPriceHidden(): Boolean = isSaudiArabia()

    /**
     * False when no communication has been selected, because ?. then yields null and null never
     * equals VIDEO.
     */
    override fun isDefaultCommunication(): Boolean =
        WelnoNiaAppointment.getSelectedCommunication()?.channelMode == AppUtils.CommunicationType.VIDEO

    override fun isSchedulingEnabled(): Boolean = isSubscribed()

    /**
     * A missing maximum time is treated as 0, so the flow is on only for a positive stored value.
     */
    override fun isRescheduleFlowEnabled(): Boolean =
        (EncryptedPreferences.getRescheduleConsultationMaxTime() ?: 0) > 0

    /**
     * accountType resolves to getAccountType(); for example a value of 3 gives true, while null or
     * 0 give false. isLimited returns the same result.
     */
    override fun isCreditsAllowed(): Boolean = (accountType ?: 0) > 0

    override fun isLimited(): Boolean = isCreditsAllowed()

    override fun getRequiredCredits(): Int = UserProfile.load().welnoniaCredits

    override fun getRemainingCount(): Int = UserProfile.load().welnoniaCredits

    override fun getGuestCredits(): Int = UserProfile.load().welnoniaCredits

    override fun getConsultationCount(): Int? = accountType

    override fun getPriceText(): String {
        // Returns an empty string when there is no plan status or no price.
        val price = UserProfile.load().planStatus?.priceKardiaCare ?: return ""
        val format = NumberFormat.getCurrencyInstance()
        // The formatter starts with the default locale's currency and switches only when the price
        // names a currency code; a null amount is formatted as 0.0.
        price.currency?.let { format.currency = Currency.getInstance(it) }
        return format.format(price.amount ?: 0.0)
    }

    /**
     * locale resolves to getLocale(), so the id returned is the profile's accountTypeName.
     */
    override fun getAccountId(): String = locale

    override fun getProfileName(): String {
        val profile = UserProfile.load()
        // Null names are dropped and the result is trimmed; for example first name "Ana" with a
        // null last name gives "Ana", and two null names give an empty string.
        return listOfNotNull(profile.firstName, profile.lastName).joinToString(" ").trim()
    }

}
