/*
 * Hosts a single WhatsNewClinicianReviewFragment in fragmentHolder. It passes the "what_new_cr"
 * intent extra through as a fragment argument only when the what's-new feature is enabled and the
 * extra is present.
 */
package com.evdabex.aliveecg.kardiav2.ui.clinicianreview

import android.os.Bundle
import app.ui.binding2.FragmentHostBinding3
import com.evdabex.telekardia.utils.AppUtils
import analytics.FragmentNavigator2
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.R

class WhatsNewClinicianReviewActivity: BaseActivity() {

    private lateinit var binding: FragmentHostBinding3

    private fun attachWhatsNewArgs(whatsNewClinicianReviewFragment: WhatsNewClinicianReviewFragment) {
        // getStringExtra returns null for a non-String extra, and toString() then stores the text
        // "null".
        val cardIdFromCr = intent.getStringExtra("what_new_cr").toString()
        val args = Bundle()
        args.putString("what_new_cr", cardIdFromCr)
        whatsNewClinicianReviewFragment.arguments = args
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentHostBinding3.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)
        val whatsNewClinicianReviewFragment = WhatsNewClinicianReviewFragment()
        // The fragment is shown either way; without these conditions it simply gets no arguments.
        if (AppUtils.isWhatsNewEnabled() && intent != null && intent.hasExtra("what_new_cr")) {
            attachWhatsNewArgs(whatsNewClinicianReviewFragment)
        }
        FragmentNavigator2().replaceFragment(supportFragmentManager, whatsNewClinicianReviewFragment, R.id.fragmentHolder, false, false)

    }
}
