/*
 * Shows the welcome screen, whose buttons start device onboarding, close the screen or show a
 * support toast. Recording goes through EkgDeviceOnboardingActivity, launched for a result with
 * request code 793. When that result comes back, RESULT_OK opens ConsumerEkgActivity, and the
 * screen finishes either way. Back presses are swallowed, so the buttons are the only way out.
 */
package com.evdabex.aliveecg.presenter.onboard

import analytics.AnalyticsTracker
import com.evdabex.telekardia.utils.AppUtils

import app.util2.ClickListener

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppStrings
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.ecg.record.ConsumerEkgActivity
import com.evdabex.onboarding.EkgDeviceOnboardingActivity
import databinding.WelcomeToKardiaBinding
import logging.Logger2

class WelcomeToKardia : BaseActivity() {

    lateinit var binding: WelcomeToKardiaBinding

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 793 is the request code of the device onboarding flow
        if (requestCode == 793) {

            Logger2.instance.log(
                "onActivityResult REQUEST_CODE_DEVICE_ONBOARDING " +
                        "$resultCode : $resultCode : $data"
            )

            // Any other result, including a cancel, skips the recording screen, but finish still
            // runs, so the welcome screen closes.
            if (resultCode == Activity.RESULT_OK) {
                startActivity(Intent(this, ConsumerEkgActivity::class.java))
            }
            finish()
        }
    }

    override fun onBackPressed() {
        /*
        Disable back button
         */
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WelcomeToKardiaBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)

        binding.recordEcgButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {

                AnalyticsTracker.trackEvent("Welcome Screen Record ECG")

                // The request code must match the 793 checked in onActivityResult, or the result
                // is ignored and the screen stays open.
                startActivityForResult(
                    Intent(
                        this@WelcomeToKardia,
                        EkgDeviceOnboardingActivity::class.java
                    ), 793
                )
            }
        })

        binding.exitButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {

                AnalyticsTracker.trackEvent("Welcome Screen Exited")

                finish()
            }
        })

        binding.supportButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                AppUtils.showToast(
                    this@WelcomeToKardia,
                    "${this@WelcomeToKardia.getString(AppStrings.supportMessage)}"
                )
            }
        })

        // This is sent on every onCreate, so a recreated activity, for example after rotation,
        // broadcasts the onboarding intent again.
        LocalBroadcastManager.getInstance(AliveECGApp.getInstance())
            .sendBroadcast(Intent("onboarding"))
    }
}
