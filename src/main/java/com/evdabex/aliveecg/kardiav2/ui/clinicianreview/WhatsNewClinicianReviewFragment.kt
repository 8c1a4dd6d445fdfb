/*
 * Fills a profile-card layout with clinician-review "what's new" text for the user's plan, shows
 * an overread price once it is fetched, and wires two buttons that close the screen. onCreateView
 * drives everything: it inflates the binding, gets the activity-scoped view model, starts a
 * coroutine that fetches the overread type and writes its price, and then picks the text either
 * from the "what_new_cr" argument or from the user's profile tier. Every helper writes to the
 * binding, so each must run only after inflation.
 */
package com.evdabex.aliveecg.kardiav2.ui.clinicianreview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.evdabex.telekardia.utils.AppUtils
import app.ui.binding2.ProfileCardBinding
import app.util2.ClickListener
import app.util2.UpSellNavigator
import app.attrs.DrawableIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.viewmodel.WhatsNewClinicianReviewViewModel
import com.evdabex.data.models.OverreadType
import logging.Logger2
import kotlinx.coroutines.launch

class WhatsNewClinicianReviewFragment : Fragment() {

    /**
     * Assigned in onCreateView; hideBanner, showOverreadPrice and showWhatsNewContent all write
     * through it, so calling them earlier would throw.
     */
    private lateinit var binding: ProfileCardBinding
    /**
     * Set by showWhatsNewContent from the fragment arguments and compared against each PlanType's
     * text there.
     */
    private var whatsNewType = ""
    /**
     * Loaded on first access, which is the first tier check in onCreateView that runs after the
     * argument branch does not match.
     */
    private val userProfile by lazy { UserProfile().load2() }

    /**
     * Obtained with the activity as owner, so fragments in the same activity share one instance.
     */
    private lateinit var viewModel: WhatsNewClinicianReviewViewModel

    /**
     * GONE rather than INVISIBLE, so the content layout also gives up its space.
     */
    private fun hideBanner() {
        binding.contentLayout.visibility = View.GONE
    }

    /**
     * The overreadPrice string is used as a format pattern, and the single text from
     * AppUtils.formatPrice (built from the type's price and currency) fills its placeholder.
     */
    private fun showOverreadPrice(type: OverreadType) {
        binding.distanceText.text = String.format(
            getString(StringResources.overreadPrice),
            AppUtils.formatPrice(type.price, type.currency)
        )
    }

    /**
     * Each matched branch sets the title, body and button text. Every branch except BASIC also
     * hides the banner. A value matching no PlanType leaves the layout's own text.
     */
    private fun showWhatsNewContent() {
        // Missing arguments or a missing key both become an empty string.
        whatsNewType = arguments?.getString("what_new_cr") ?: ""

        when (whatsNewType) {
            // This branch leaves contentLayout's visibility as the layout defines it.
            PlanType.BASIC.text -> {
                binding.name.text = getString(StringResources.whatsNewTitle)
                binding.countText.text =
                    getString(StringResources.whatsNewBodyPrice, AppUtils.getSupportPhone())
                binding.dateText.text = getString(StringResources.whatsNewButton)
            }
            PlanType.KC.text -> {
                hideBanner()
                // KC and KCHT build the title as a spannable with the what's-new icon, while the
                // other plans use plain title text.
                binding.name.text = AppUtils.buildSpannableWithIcon(
                    requireContext(),
                    getString(StringResources.whatsNewIconText),
                    DrawableIds.whatsNewIcon
                )
                binding.countText.text =
                    getString(StringResources.whatsNewKardiaCareText, AppUtils.getSupportPhone())
                binding.dateText.text = getString(StringResources.whatsNewButton)
            }
            PlanType.PREMIUM.text -> {
                hideBanner()
                binding.name.text = getString(StringResources.whatsNewTitle)
                binding.countText.text =
                    getString(StringResources.whatsNewBodyPrice, AppUtils.getSupportPhone())
                binding.dateText.text = getString(StringResources.whatsNewButton)
            }
            PlanType.KCHT.text -> {
                hideBanner()
                binding.name.text = AppUtils.buildSpannableWithIcon(
                    requireContext(),
                    getString(StringResources.whatsNewIconText),
                    DrawableIds.whatsNewIcon
                )
                binding.countText.text =
                    getString(
                        StringResources.whatsNewKardiaCarePlusHigherText,
                        AppUtils.getSupportPhone()
                    )
                binding.dateText.text = getString(StringResources.whatsNewButton)
            }
            PlanType.KCPLUS.text -> {
                hideBanner()
                binding.name.text = getString(StringResources.whatsNewTitle)
                binding.countText.text =
                    getString(StringResources.whatsNewKardiaCarePlusText, AppUtils.getSupportPhone())
                binding.dateText.text = getString(StringResources.whatsNewButton)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment framework adds the returned view to the
        // container.
        binding = ProfileCardBinding.inflate(inflater, container, false)

        // Activity scope lets this screen reuse the view model held by its host activity.
        viewModel = ViewModelProvider(requireActivity())[WhatsNewClinicianReviewViewModel::class.java]

        // Any failure while loading the overread type is only logged
        lifecycleScope.launch {
            // Exceptions from either fetch go to onFailure and are only logged, so the price text
            // stays as the layout set it.
            runCatching {
                val availableOverreadType = viewModel.fetchOverreadType()

                // With no overread type available, the coroutine ends here and no price is shown.
                if (availableOverreadType == null) {
                    return@launch
                }

                // The result of this second fetch is what gets displayed, and only when it is
                // non-null.
                val selectedType = viewModel.fetchOverreadType()

                if (selectedType != null) {
                    showOverreadPrice(selectedType)
                }
            }.onFailure { ex ->
                Logger2.d("No valid OverRead Types.  Must configure server-side", ex)
            }
        }

        val view = binding.root

        // The first matching branch wins. The argument path takes precedence over the profile, and
        // a profile that satisfies several tier checks gets the earliest one. If no branch
        // matches, the layout's own text remains.
        when {
            // Both the feature flag and a non-null "what_new_cr" argument are required.
            AppUtils.isWhatsNewEnabled() && arguments?.getString("what_new_cr") != null -> {
                showWhatsNewContent()
            }
            userProfile.isBasic() -> {
                // The basic tier makes the content layout visible here, while the later tiers hide
                // it.
                binding.contentLayout.visibility = View.VISIBLE
                binding.name.text = getString(StringResources.whatsNewTitle)
                binding.countText.text =
                    getString(StringResources.whatsNewBodyPrice, AppUtils.getSupportPhone())
                binding.dateText.text = getString(StringResources.whatsNewButton)
            }
            userProfile.isKardiaCare() -> {
                hideBanner()
                binding.name.text = AppUtils.buildSpannableWithIcon(
                    requireContext(),
                    getString(StringResources.whatsNewIconText),
                    DrawableIds.whatsNewIcon
                )
                binding.countText.text =
                    getString(StringResources.whatsNewKardiaCareText, AppUtils.getSupportPhone())
                binding.dateText.text = getString(StringResources.whatsNewButton)
            }
            userProfile.isPremiumTier() -> {
                hideBanner()
                binding.name.text = getString(StringResources.whatsNewTitle)
                binding.countText.text =
                    getString(StringResources.whatsNewBodyPrice, AppUtils.getSupportPhone())
                binding.dateText.text = getString(StringResources.whatsNewButton)
            }
            userProfile.isKardiaCarePlusHigherTier() -> {
                hideBanner()
                binding.name.text = AppUtils.buildSpannableWithIcon(
                    requireContext(),
                    getString(StringResources.whatsNewIconText),
                    DrawableIds.whatsNewIcon
                )
                binding.countText.text =
                    getString(
                        StringResources.whatsNewKardiaCarePlusHigherText,
                        AppUtils.getSupportPhone()
                    )
                binding.dateText.text = getString(StringResources.whatsNewButton)
            }
            userProfile.isKardiaCarePlus() -> {
                hideBanner()
                binding.name.text = getString(StringResources.whatsNewTitle)
                binding.countText.text =
                    getString(StringResources.whatsNewKardiaCarePlusText, AppUtils.getSupportPhone())
                binding.dateText.text = getString(StringResources.whatsNewButton)
            }
        }

        // Tapping the avatar only closes the host activity.
        binding.avatar.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                requireActivity().finish()
            }
        })
        binding.actionButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                // The up-sell flow starts before finish, so the host activity closes behind it.
                UpSellNavigator.startUpSell(requireContext())
                requireActivity().finish()
            }
        })
        // Returns the root after the content and click listeners are set, while the price may
        // still be arriving from the coroutine.
        return view
    }
}
