/*
 * Shows the teleconsultation welcome screen, which either returns a Teleconsultation deeplink
 * straight away or opens the learn-more screen and acts on its result code. Result 101010101 from
 * learn-more is passed up to this screen's caller, 2001 only closes this screen, and any other
 * code leaves it open. Each creation also records the welcome preference.
 */
package com.evdabex.aliveecg.kardiav2.ui.learnmore

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import app.activityresult.PassThroughIntentContract
import databinding.TeleConnectWelcomeBinding
import app.util2.ClickListener
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.deeplink.DeeplinkRouter
import com.evdabex.aliveecg.deeplink.KardiaDeeplink

class WelnoNiaWelcomeActivity : BaseActivity() {
    private lateinit var learnMoreLauncher: ActivityResultLauncher<Intent>

    private fun registerLearnMoreLauncher() {
        // The Activity Result API requires registration before the activity starts, which is why
        // onCreate calls this.
        learnMoreLauncher= registerForActivityResult(
            PassThroughIntentContract()
        ) { result ->
            when {
                result.resultCode == 2001 -> finish()
                result.resultCode == 101010101 -> {
                    // The returned intent is passed on as it is, so the caller sees the deeplink
                    // flagged true.
                    setResult(101010101, result.data)
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = TeleConnectWelcomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)

        registerLearnMoreLauncher()

        binding.layoutBackBtn.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                finish()
            }
        })

        binding.btnStartSession.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                // This mirrors returnTeleconsultationResult with false, so the caller can tell
                // which path the user took.
                val resultExtras = DeeplinkRouter.withDeeplinkExtra(
                    Bundle(),
                    KardiaDeeplink.Teleconsultation(false) // did NOT go through learn more screen
                )
                val resultIntent = Intent().apply{ putExtras(resultExtras) }
                setResult(101010101, resultIntent)
                finish()
            }
        })

        binding.cardLearnMoreLayout.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                learnMoreLauncher.launch(
                    Intent(this@WelnoNiaWelcomeActivity, WelnoNiaLearnMoreActivity::class.java)
                )
            }
        })

        // This runs on every creation, before any button is tapped, including recreation after
        // configuration changes.
        AppPreferencesActivity.setWelcomeToTeleconsultation(this, true)
    }
}
