/*
 * Handles the consent step of the clinician review flow, sharing an activity-scoped
 * ClinicianReviewViewModel with the host activity. When the view model's notice signal emits true,
 * submitConsent checks the consent checkbox. If it is ticked, the flow moves on to purchase or
 * credit redemption; if not, a warning snackbar is shown. For user-recorded ECGs the checkbox is
 * bound to the stored compliance state and written back on submit. The notice is then reset with
 * hideNotice.
 */
package com.evdabex.aliveecg.kardiav2.ui.clinicianreview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ui.binding2.SettingsItemBinding
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.viewmodel.ClinicianReviewViewModel
import app.util2.ClickListener
import app.alarm.CustomSnackbar

class ClinicianReviewConsentFragment : Fragment() {


    private lateinit var clinicianReviewViewModel: ClinicianReviewViewModel
    private lateinit var binding: SettingsItemBinding


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SettingsItemBinding.inflate(
            inflater,
            container,
            false
        )

        // Scoped to the activity, so the notice signal and the selected option are shared with
        // ClinicianReviewActivity.
        clinicianReviewViewModel = ViewModelProvider(requireActivity()).get(
            ClinicianReviewViewModel::class.java
        )

        // A null emission fails the non-null assertion. False emissions are ignored by
        // submitConsent.
        clinicianReviewViewModel.getNoticeLive().observe(viewLifecycleOwner) { isRequested ->
            submitConsent(isRequested!!)
        }

        // Finishes the whole activity rather than stepping back within it.
        binding.icon.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                requireActivity().finish()
            }
        })

        // A null record or one not recorded by the user leaves the checkbox unbound from
        // compliance state.
        if (clinicianReviewViewModel.getEcgRecord()?.isRecordedByUser() == true) {
            clinicianReviewViewModel.getComplianceState().observe(
                viewLifecycleOwner
            ) { isVisible ->
                this@ClinicianReviewConsentFragment.binding.checkBox.isChecked = isVisible!!
            }
        }

        (activity as ClinicianReviewActivity).updateBottomBarState(View.VISIBLE, true, true)

        return binding.root
    }

    private fun submitConsent(isRequested: Boolean){
        if(isRequested){
            // Compliance is saved whether the box is ticked or not, before the branch below.
            if (clinicianReviewViewModel.getEcgRecord()?.isRecordedByUser()  == true){
                clinicianReviewViewModel.saveCompliance(binding.checkBox.isChecked)
            }
            if (binding.checkBox.isChecked){
                handleReviewState(clinicianReviewViewModel.getSelectedViewType())
            }else{
                (requireActivity() as BaseActivity).showSnackBar(CustomSnackbar.SnackbarMessage.WarningMessage(getString(StringResources.consent_required),null),null)
            }
            // On the ticked path this runs twice, because handleReviewState also calls it.
            clinicianReviewViewModel.hideNotice()
        }
    }

    private fun handleReviewState(tag: ClinicianReviewViewModel.PurchaseOptionViewType?){
        val activity = (activity as ClinicianReviewActivity)
        // Only Purchase leads to the overread purchase. Any other type, including null, leads to
        // credit redemption.
        when(tag){
            is ClinicianReviewViewModel.PurchaseOptionViewType.Purchase-> activity.navigateToPurchaseOverread()
            else -> activity.navigateToRedeemCredit()
        }
        clinicianReviewViewModel.hideNotice()
    }
}
