/*
 * Hosts the determination options screen and connects it to the upsell flow and back. onCreate
 * inflates the host layout, observes the view model's prompt flag to show the welcome code dialog,
 * and places DeterminationOptionsFragment in the container. startEkgFlow opens the upsell through
 * redeemLauncher. The launcher's callback handles a redeemed code and then swaps in a fresh
 * options fragment.
 */
package com.evdabex.aliveecg.kardiav2.ui.determination

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import analytics.FragmentNavigator2
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import app.activityresult.PassThroughIntentContract
import app.ui.binding2.FragmentHostBinding5
import app.util2.UpSellNavigator
import com.evdabex.aliveecg.BaseActivity
import app.attrs.DrawableIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import app.attrs.ViewIds
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel
import payments.OnboardingCodeDialog

class DeterminationActivity : BaseActivity() {
    private lateinit var binding: FragmentHostBinding5

    /**
     * viewModels returns a Lazy, so the view model is created on the first read of viewModel
     * rather than when the activity is constructed.
     */
    private val viewModelLazy = viewModels<MainActivityViewModel>()
    private val viewModel: MainActivityViewModel
        get() = viewModelLazy.value

    /**
     * The launcher is registered as a field initializer, so it exists before the activity starts,
     * which the activity result API requires.
     */
    private val redeemLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(PassThroughIntentContract()) { result ->
            if (result?.resultCode == Activity.RESULT_OK) {
                val resultIntent = result.data
                if (resultIntent != null) {
                    val codeRedeemedSuccess = resultIntent.getBooleanExtra("KC_CODE_REDEEMED_SUCCESS", false)
                    if (codeRedeemedSuccess) {
                        // For KardiaCare users, a successful redemption subscribes setting 9, the
                        // same id the welcome dialog fetches.
                        if (UserProfile.load().isKardiaCare) {
                            viewModel.subscribeNewUserSetting(9)
                        }

                        showSnackBarWithIcon(
                            ContextCompat.getDrawable(this, DrawableIds.codeRedeemedIcon),
                            getString(StringResources.codeRedeemedMessage),
                            null
                        )
                    }

                    // Any OK result that carries data replaces the options fragment, whether or
                    // not a code was redeemed. Cancelled results, or results without data, leave
                    // the screen unchanged.
                    FragmentNavigator2().swapFragment(
                        supportFragmentManager,
                        DeterminationOptionsFragment(),
                        ViewIds.determinationContainer,
                        false,
                        false
                    )
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = FragmentHostBinding5.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)

        //WELCOME DIALOG
        viewModel.showPromptA.observe(this) { showPrompt ->
            if (showPrompt != null) {
                showWelcomeDialog(showPrompt)
            }
        }

        FragmentNavigator2().replaceFragment(
            supportFragmentManager,
            DeterminationOptionsFragment(),
            ViewIds.determinationContainer,
            false,
            false
        )
    }

    private fun showWelcomeDialog(showPrompt: Boolean) {
        if (showPrompt) {
            OnboardingCodeDialog().show(supportFragmentManager, "WelcomeToKC")
            // Resetting the flag to false means a redelivered value, such as one after rotation,
            // reaches the observer as false and does not reopen the dialog.
            viewModel.showPromptA.value = false
            viewModel.fetchSettingById(9)
        }
    }

    fun startEkgFlow() {
        UpSellNavigator.openUpSell(
            activity = this,
            resultLauncher = redeemLauncher
        )
    }
}
