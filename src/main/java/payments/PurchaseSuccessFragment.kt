/*
 * Shows the screen after a plan purchase or renewal, picking title, message, image and buttons
 * from the user's plan and from PurchaseKCPlanViewModel. When the user is on the basic plan,
 * onCreateView also marks the ECG whose row id came in the host intent as dirty. Every button
 * handler finishes the host activity. onContinueClicked may first set an activity result that asks
 * the caller for a GDPR storage pop-up. onDiaryClicked may first start a plan-specific tour or
 * tutorial.
 */
package payments

import com.evdabex.telekardia.utils.AppUtils
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.database.wrapper.AliveDaoFacade
import app.alrirex.BasicTourNavigation
import app.ui.binding2.ScrollContentBinding
import com.evdabex.aliveecg.AppPreferencesActivity
import app.attrs.DrawableIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.deeplink.DeeplinkRouter
import com.evdabex.aliveecg.deeplink.KardiaDeeplink
import com.evdabex.aliveecg.kardiav2.viewmodel.PurchaseKCPlanViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PurchaseSuccessFragment: EcgDataSource() {
    /**
     * Loaded once on first access and then reused. Other checks here call UserProfile.load() again
     * each time.
     */
    private val userProfile: UserProfile by lazy {
        UserProfile().load2()
    }

    /**
     * Must be injected before confirmPurchase's coroutine reaches markEcgDirty.
     */
    @Inject
    lateinit var dbRepository: AliveDaoFacade

    /**
     * Taken from the activity-scoped provider in onCreateView, so it is the same instance the host
     * activity and its other fragments get.
     */
    private lateinit var viewModel: PurchaseKCPlanViewModel
    private lateinit var binding: ScrollContentBinding

    private fun onFinishClicked(view: View) {
        requireActivity().finish()
    }

    /**
     * Runs on the IO dispatcher inside the fragment's lifecycle scope. A missing extra defaults to
     * 0 and is skipped. For example, ecg_row_id 42 passes the > 0 check and row 42 is marked
     * dirty.
     */
    private fun confirmPurchase() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val ecgId = activity?.intent?.getLongExtra("ecg_row_id", 0L)
                if ((ecgId ?: 0L) > 0) {
                    ecgId?.let { dbRepository.markEcgDirty(it) }
                }
            }
        }
    }


    private fun onCloseClicked(view: View) {
        requireActivity().finish()
    }

    /**
     * A result is set only in a GDPR country, when the preference asks for the pop-up and the user
     * is KardiaCare or KardiaPro. In every other case the activity finishes without setting a
     * result here.
     */
    private fun onContinueClicked(view: View) {
        if (AppUtils.isGdprCountry(userProfile.country)) {
            val isPopUpNeeded = AppPreferencesActivity.isGdprPopRequired() && (UserProfile.load().isKardiaCare() || UserProfile.load().isKardiaPro())
            if(isPopUpNeeded) {
                val intent = Intent().apply {
                    putExtra("isPopUpNeededForEkgStorage", true)
                }
                activity?.setResult(Activity.RESULT_OK, intent)
            }
        }
        requireActivity().finish()
    }

    /**
     * The checks run in order, so a user who matches the KardiaCare test gets that tour even if a
     * later test would also match. If no test matches, the activity just finishes.
     */
    private fun onDiaryClicked(view: View) {
        if(userProfile.isKardiaCare() || userProfile.isKardiaCarePlusHigherTier()) {
            BasicTourNavigation.startKcTour(requireContext(), BasicTourNavigation.LaunchLocation.DIARY_FRAGMENT)
        } else if (userProfile.isNiterraPlan()) {
            BasicTourNavigation.startNiterraTour(requireContext(), BasicTourNavigation.LaunchLocation.DIARY_FRAGMENT)
        } else if (userProfile.isKardiaCarePlus()) {
            DeeplinkRouter.launchDeeplink(requireContext(), KardiaDeeplink.KardiaHomeScreenKardiaPlusTutorials())
        }
        requireActivity().finish()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ScrollContentBinding.inflate(inflater, container, false)
        viewModel = ViewModelProvider(requireActivity()).get(PurchaseKCPlanViewModel::class.java)
        // The purchase is confirmed only for users whose profile still reads as basic.
        if (userProfile.isBasic()) {
            confirmPurchase()
        }

        binding.fourthIcon.setOnClickListener { onCloseClicked(it) }
        binding.secondButton.setOnClickListener { onContinueClicked(it) }
        binding.firstButton.setOnClickListener { onDiaryClicked(it) }
        binding.thirdButton.setOnClickListener { onFinishClicked(it) }

        // For Niterra plans the title and message are built from the account type name. The later
        // success branch avoids overwriting this message unless a bundle message applies.
        if (UserProfile.load().isNiterraPlan()) {
            AppUtils.setFormattedText(binding.sixthText, StringResources.planTitleFormat, UserProfile.load().accountTypeName)
            AppUtils.setFormattedText(binding.fifthText, StringResources.planMessageFormat, UserProfile.load().accountTypeName)
        }

        // When a renewal is pending, the first two buttons are hidden and only the third is shown,
        // with renewed title, message and image.
        val isRenewPending = viewModel.isRenewPending()
        binding.firstButton.visibility = if (isRenewPending) {
            View.GONE
        } else {
            View.VISIBLE
        }

        binding.secondButton.visibility = if (isRenewPending) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // This if expression also sets texts and image as side effects, and its value becomes the
        // third button's visibility.
        binding.thirdButton.visibility = if (isRenewPending) {
            binding.sixthText.text = getString(StringResources.renewedTitle)
            binding.fifthText.text = getString(StringResources.renewedMessage)
            binding.sixthIcon.setImageResource(DrawableIds.renewedImage)
            View.VISIBLE
        } else {
            // The bundle message replaces any earlier message, including the Niterra one set
            // above.
            if (viewModel.isSameAsSelected() || viewModel.isDeviceBundleSelected()) {
                binding.fifthText.text = getString(StringResources.purchaseSuccessBundleMessage)
            } else {
                if (!userProfile.isNiterraPlan())
                    binding.fifthText.text = getString(StringResources.purchaseSuccessMessage)
            }
            binding.sixthIcon.setImageResource(DrawableIds.purchaseSuccessImage)
            View.GONE
        }

        return binding.root
    }
}
