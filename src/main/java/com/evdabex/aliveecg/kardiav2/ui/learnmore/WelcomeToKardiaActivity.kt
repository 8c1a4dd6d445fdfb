/*
 * Shows a welcome screen before the tour with three exits: continue, connect a device, or redeem a
 * code. Every exit, including system back, first stores the welcome flag and sends a "Pre-Tour
 * Welcome Screen Exited" event naming the button tapped. Continue and connect finish at once, and
 * connect first opens device onboarding. The code path instead launches the code screen through a
 * result launcher and decides in its callback whether to finish and what result to pass back.
 */
package com.evdabex.aliveecg.kardiav2.ui.learnmore

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import app.activityresult.PassThroughIntentContract
import app.util2.DateTimeUtil
import analytics.AnalyticsTracker
import com.evdabex.telekardia.utils.AppUtils
import analytics.CardTypeResolver
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.BaseActivity
import app.attrs.DrawableIds
import com.evdabex.aliveecg.KardiaConnectCodeActivity
import com.evdabex.aliveecg.LayoutIds
import com.evdabex.aliveecg.StringResources
import app.attrs.ViewIds
import com.evdabex.onboarding.EkgDeviceOnboardingActivity
import com.facebook.drawee.view.SimpleDraweeView

class WelcomeToKardiaActivity : BaseActivity() {
    /**
     * Registered at construction, since activity-result launchers must be registered before the
     * activity reaches the STARTED state.
     */
    private var launcher: ActivityResultLauncher<Intent> =
        registerForActivityResult(PassThroughIntentContract()) {
            // Any result other than OK returns here without finishing, so the user stays on the
            // welcome screen after backing out of the code screen.
            if (it.resultCode != RESULT_OK) {
                return@registerForActivityResult
            }

            val result = it.data
            result?.let { data ->
                if (data.getBooleanExtra("KC_CODE_REDEEMED_SUCCESS", false)) {
                    showSnackBarWithIcon(
                        ContextCompat.getDrawable(this, DrawableIds.successCheckIcon),
                        getString(StringResources.codeRedeemedMessage),
                        null
                    )
                    val returnIntent = Intent().apply {
                        putExtra("KC_CODE_REDEEMED_SUCCESS", true)
                    }
                    // Passes the success flag on to whoever started this activity, under the same
                    // extra key it was received with.
                    setResult(RESULT_OK, returnIntent)
                }
            }

            // Reached for every OK result, whether or not the code was redeemed, so an OK result
            // always closes the welcome screen.
            finish()
        }

    /**
     * Back counts as leaving the welcome screen, so it stores the same flag as the buttons and
     * sends the exit event with the back-button label.
     */
    override fun onBackPressed() {
        AppPreferencesActivity.setWelcomeToKardia(this, true)
        AnalyticsTracker.sendEvent(
            "Pre-Tour Welcome Screen Exited",
            AppUtils.propertiesOf(
                "Which button did the user tap?",
                AnalyticsTracker.backButtonLabel
            )
        )
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.welcomeToKardiaActivity)
        handleEdgeToEdgeContent(findViewById<ViewGroup>(ViewIds.welcomeRootLayout))
        // The event carries the current timestamp as its single property, and is sent on every
        // onCreate.
        AnalyticsTracker.sendEvent(
            "Pre-Tour Welcome Screen Viewed",
            AppUtils.propertiesOf(
                "When did user update to new app?",
                DateTimeUtil.currentTimestamp()
            )
        )
        // AIV2 and BASIC card types get the basic-plan image, and any other value, including types
        // added later, gets the default image.
        when (CardTypeResolver.cardTypeSummary) {
            CardTypeResolver.CardType.AIV2, CardTypeResolver.CardType.BASIC -> requireViewById<SimpleDraweeView>(
                ViewIds.welcomeImage
            ).setActualImageResource(
                DrawableIds.welcomeImageBasicPlan
            )
            else -> requireViewById<SimpleDraweeView>(ViewIds.welcomeImage).setActualImageResource(
                DrawableIds.welcomeImageDefault
            )
        }

        // Continue stores the flag and finishes without opening any other screen.
        requireViewById<Button>(ViewIds.welcomeContinueButton).setOnClickListener {
            AppPreferencesActivity.setWelcomeToKardia(this, true)
            AnalyticsTracker.sendEvent(
                "Pre-Tour Welcome Screen Exited",
                AppUtils.propertiesOf(
                    "Which button did the user tap?",
                    AnalyticsTracker.placeholderValue
                )
            )
            finish()
        }

        requireViewById<Button>(ViewIds.welcomeConnectDeviceButton).setOnClickListener {
            AppPreferencesActivity.setWelcomeToKardia(this, true)
            AnalyticsTracker.sendEvent(
                "Pre-Tour Welcome Screen Exited",
                AppUtils.propertiesOf(
                    "Which button did the user tap?",
                    AnalyticsTracker.connectDeviceLabel
                )
            )
            // Onboarding is started before finish, so it takes the place of this screen and back
            // does not return here.
            val intent = Intent(this, EkgDeviceOnboardingActivity::class.java)
            startActivity(intent)
            finish()
        }

        // Stores the flag before launching, so the welcome screen counts as seen even if the user
        // cancels code entry.
        requireViewById<Button>(ViewIds.welcomeHaveCodeButton).setOnClickListener {
            AppPreferencesActivity.setWelcomeToKardia(this, true)
            AnalyticsTracker.sendEvent(
                "Pre-Tour Welcome Screen Exited",
                AppUtils.propertiesOf(
                    "Which button did the user tap?",
                    AnalyticsTracker.haveCodeLabel
                )
            )
            // Unlike the other buttons this does not finish here, because finishing waits for an
            // OK result in the launcher callback.
            launcher.launch(Intent(this, KardiaConnectCodeActivity::class.java))
        }

    }

}
