/*
 * Shows one what's-new screen chosen from boolean intent extras. onCreate inflates a frame layout,
 * then selectFragment checks the extras in a fixed priority order to pick a fragment. showFragment
 * either places that fragment in the what's-new container through FragmentNavigator2 or closes the
 * activity when no extra matched.
 */
package com.evdabex.aliveecg.kardiav2.ui.detection

import android.os.Bundle
import analytics.FragmentNavigator2
import androidx.fragment.app.Fragment
import app.ui.binding2.FrameLayoutBinding
import app.whatsnew.WhatsNewAiFragment
import app.whatsnew.WhatsNewAiV2Fragment
import app.whatsnew.WhatsNewKardiaMobileCardFragment
import app.whatsnew.WhatsNewSimpleFragment
import com.evdabex.aliveecg.BaseActivity
import app.attrs.ViewIds
class WhatsNewActivity : BaseActivity() {
    private lateinit var binding: FrameLayoutBinding
    /**
     * A null fragment means nothing matched, so the activity closes instead of staying on an empty
     * frame.
     */
    fun showFragment(fragment: Fragment?) {
        if (fragment == null) {
            finish()
        } else {
            FragmentNavigator2().showFragment(
                    supportFragmentManager,
                    fragment,
                    ViewIds.whatsNewContainer,
                    false)
        }
    }

    private fun selectFragment(): Fragment? {
        // Extras are checked top to bottom and the first true one wins. For example, an intent
        // with both the Kardia card and AIv2 flags set shows the card fragment, and with no flag
        // set the result is null.
        return if (intent.getBooleanExtra("show_aiv2_advanced_detection_fragment", false)) {
            showAiv2AdvancedDetectionFragment()
        } else if (intent.getBooleanExtra("show_whats_new_kardia_card_fragment", false)) {
            showMobileCardFragment()
        } else if (intent.getBooleanExtra("show_whats_new_nighthawk_fragment", false)) {
            showNightHawkFragment()
        } else if (intent.getBooleanExtra("show_whats_new_aiv2_fragment", false)) {
            showAiv2Fragment()
        } else {
            null
        }
    }

    private fun showAiv2AdvancedDetectionFragment(): Fragment {
        val fragment = WhatsNewAiFragment()
        val args = Bundle()
        // The hide-back-button flag is copied from the launching intent into the fragment's
        // arguments and is false when the extra is absent.
        args.putBoolean("hide_back_button", intent.getBooleanExtra("hide_back_button", false))
        fragment.arguments = args
        return fragment
    }

    private fun showMobileCardFragment(): Fragment {
        return WhatsNewKardiaMobileCardFragment()
    }

    private fun showNightHawkFragment(): Fragment {
        return WhatsNewSimpleFragment()
    }

    private fun showAiv2Fragment(): Fragment {
        return WhatsNewAiV2Fragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FrameLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)
        val fragment = selectFragment()
        showFragment(fragment)
    }
}
