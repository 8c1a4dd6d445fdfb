/*
 * Shows a welcome screen with an image and three actions: dismiss it, record an EKG, or record
 * blood pressure. The back key and all three buttons set the welcome-to-Kardia-Plus preference to
 * true before the activity closes. The EKG button picks where to go from the selected device type
 * held in MainActivityViewModel. Each button handler finishes the activity after it starts any
 * follow-up screen, so the welcome screen does not stay in the back stack.
 */
package com.evdabex.aliveecg.kardiav2.ui.learnmore

import app.util2.ClickListener
import app.ui.binding2.ProfileBinding
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel
import com.evdabex.aliveecg.presenter.bp.RecordBloodPressureActivity
import com.evdabex.ecg.record.ConsumerEkgActivity
import com.evdabex.onboarding.EkgDeviceOnboardingActivity
import device.DeviceType

class WelcomeToKardiaPlusActivity : BaseActivity() {

    private lateinit var binding: ProfileBinding

    /**
     * ViewModelProvider is scoped to this activity, so each call returns the same
     * MainActivityViewModel instance while the activity lives and only the first call creates it.
     */
    private fun createMainViewModel(): MainActivityViewModel {
        return ViewModelProvider(this)[MainActivityViewModel::class.java]
    }

    override fun onBackPressed() {
        // The flag is written before super closes the screen, so leaving by back still counts as
        // having seen the welcome screen.
        AppPreferencesActivity.setWelcomeToKardiaPlus(this, true)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)
        binding.avatar.setActualImageResource(DrawableResources.welcomeKardiaPlusImage)

        // This dismiss action starts nothing else; it only records the flag and closes.
        binding.iconOne.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                AppPreferencesActivity.setWelcomeToKardiaPlus(this@WelcomeToKardiaPlusActivity, true)
                finish()
            }
        })

        binding.buttonTwo.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                // Record right away when a device is already set up, otherwise start device onboarding
                if (createMainViewModel().selectedTabLiveData.value != null &&
                    createMainViewModel().selectedTabLiveData.value != DeviceType.UNSPECIFIED) {
                    // A device counts as set up only when the selected tab value is neither null
                    // nor DeviceType.UNSPECIFIED.
                    startActivity(Intent(this@WelcomeToKardiaPlusActivity, ConsumerEkgActivity::class.java))
                } else {
                    // This branch runs in both no-device cases, for example a value of
                    // DeviceType.UNSPECIFIED or no value yet.
                    startActivity(Intent(this@WelcomeToKardiaPlusActivity, EkgDeviceOnboardingActivity::class.java)
                    )
                }
                // The flag is set on both branches, after the next screen has been started.
                AppPreferencesActivity.setWelcomeToKardiaPlus(this@WelcomeToKardiaPlusActivity, true)
                finish()
            }
        })

        // Unlike the EKG button, this handler writes the flag before starting the blood pressure
        // recording screen.
        binding.buttonOne.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                AppPreferencesActivity.setWelcomeToKardiaPlus(this@WelcomeToKardiaPlusActivity, true)
                startActivity(Intent(this@WelcomeToKardiaPlusActivity, RecordBloodPressureActivity::class.java))
                finish()
            }
        })
    }
}
