/*
 * Builds a scrolling What's New screen whose content depends on the loaded UserProfile and on an
 * optional "hide_back_button" argument. onCreateView inflates the binding first, because every
 * helper reads it. It then shows or hides the info group by isAutoOverreadAllowed, applies the
 * argument, fills in profile-dependent text and wires the click listeners. Three rows open
 * DeterminationDetailsActivity on a fixed details screen. The header opens preferences on the EKG
 * page, the icon finishes the host activity and the title swaps in WhatsNewAiV2Fragment.
 */
package app.whatsnew

import com.evdabex.telekardia.utils.AppUtils
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.ui.detection.WhatsNewActivity
import com.evdabex.ecg.record.determination.DeterminationDetailsActivity
import app.ui.binding2.ScrollScreenBinding
import app.util2.ClickListener

class WhatsNewAiFragment : Fragment() {

    /**
     * Public lateinit, so reading it before onCreateView assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ScrollScreenBinding

    private fun startDeterminationDetails(type: Int) {
        val intent = Intent(requireContext(), DeterminationDetailsActivity::class.java)
        // The screen is chosen by the enum's ordinal, so reordering
        // DeterminationDetailsActivity.DetailsScreen changes which details screen each row
        // opens.
        intent.putExtra("details_screen_index", type)
        // Every details screen opened from here is told to hide the EKG legend option, and
        // DeterminationDetailsActivity must read both extras under these exact keys.
        intent.putExtra("hide_ekg_legend_option", true)
        startActivity(intent)
    }

    private fun applyBackButtonVisibility() {
        // With no arguments at all, the title view keeps the visibility set by its layout. A
        // bundle without the key falls back to false and shows the title.
        val arguments = arguments ?: return
        val hideBackButton = arguments.getBoolean("hide_back_button", false)
        binding.titleView.visibility = if (hideBackButton) View.GONE else View.VISIBLE
    }

    private fun bindClickListeners(view: View?) {
        // The parameter only gates the wiring, since the listeners are attached through binding.
        // onCreateView passes binding.root, so they are attached on each view creation.
        if (view == null) return

        binding.headerLayout.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                val intent = Intent(requireContext(), AppPreferencesActivity::class.java)
                // The key contains a space, so AppPreferencesActivity must look up exactly "pref
                // screen" to land on the EKG preferences.
                intent.putExtra("pref screen", "ekg_prefs")
                startActivity(intent)
            }
        })
        binding.iconView.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                requireActivity().finish()
            }
        })
        // The cast requires the host to be WhatsNewActivity, and any other host throws
        // ClassCastException when the title is clicked.
        binding.titleView.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                (activity as WhatsNewActivity).showFragment(WhatsNewAiV2Fragment())
            }
        })
        binding.chartLayout.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                startDeterminationDetails(DeterminationDetailsActivity.DetailsScreen.SINUS_RHYTHM_WITH_SUPRAVENTRICULAR_ECTOPY.ordinal)
            }
        })
        binding.bodyLayout.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                startDeterminationDetails(DeterminationDetailsActivity.DetailsScreen.SINUS_RHYTHM_WITH_PREMATURE_VENTRICULAR_CONTRACTIONS.ordinal)
            }
        })
        binding.footerLayout.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                startDeterminationDetails(DeterminationDetailsActivity.DetailsScreen.SINUS_RHYTHM_WITH_WIDE_QRS.ordinal)
            }
        })
    }

    private fun bindProfileText(userProfile: UserProfile) {
        // Either care-plus flag selects the "more than 10x" string. Every other profile, including
        // one with neither flag, gets "about 5 times".
        binding.captionView.text = if (userProfile.isKardiaCarePlus || userProfile.isKardiaCarePlusHigherTier) {
            getString(StringResources.more_than_10_x)
        } else {
            getString(StringResources.about_5_times)
        }
        // The profile's account type label fills the placeholder in x_at_no_extra_cost.
        binding.valueView.text = binding.valueView.context.getString(StringResources.x_at_no_extra_cost, userProfile.accountTypeLabel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = ScrollScreenBinding.inflate(inflater, container, false)
        val view = binding.root
        // The profile is loaded once per view creation, and the visibility and text decisions
        // below all use this same snapshot.
        val userProfile = UserProfile.load()

        if (userProfile.isAutoOverreadAllowed)
            binding.infoGroup.visibility = View.VISIBLE
        else binding.infoGroup.visibility = View.GONE

        applyBackButtonVisibility()
        bindProfileText(userProfile)
        bindClickListeners(view)
        return view
    }
}
