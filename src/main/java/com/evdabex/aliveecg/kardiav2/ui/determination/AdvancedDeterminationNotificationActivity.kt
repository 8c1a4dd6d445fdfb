/*
 * Shows a notice about advanced determination and records that it was shown as soon as the screen
 * is created. The right button opens the consumer EKG recording activity and closes this one,
 * while the right image and the left button only close it.
 */
package com.evdabex.aliveecg.kardiav2.ui.determination

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.ui.binding2.ControlPanelBinding
import app.util2.ClickListener
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.ecg.record.ConsumerEkgActivity

class AdvancedDeterminationNotificationActivity : BaseActivity() {
    lateinit var binding: ControlPanelBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ControlPanelBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)

        // The flag is saved in onCreate before any click, so the notice counts as shown even if
        // the user leaves without pressing anything.
        AppPreferencesActivity.setAdvancedDeterminationNotificationShown(true)
        binding.rightButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                startActivity(Intent(this@AdvancedDeterminationNotificationActivity, ConsumerEkgActivity::class.java))
                finish()
            }
        })
        binding.rightImage.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                finish()
            }
        })
        binding.leftButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                finish()
            }
        })
    }
}
