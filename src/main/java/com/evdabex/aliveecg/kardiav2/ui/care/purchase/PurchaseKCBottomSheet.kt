/*
 * Shows a non-cancelable bottom sheet where the user picks one of two address options before
 * upgrading. It shares an activity-scoped view model with its host, asks it to publish addresses,
 * and then observes two values: a profile address used for the title, and a validated address
 * whose verification string decides how the first option card looks. The two options are kept
 * mutually exclusive by hand, and the second one starts checked. Confirming hands the second
 * option's checked state to the view model and sends the host activity to the upgrade step.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.purchase

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import app.ui.binding2.OptionsScrollBinding
import com.evdabex.aliveecg.DialogStyles
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.viewmodel.PurchaseKCPlanViewModel
import com.google.android.material.R as MaterialR
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class PurchaseKCBottomSheet : BottomSheetDialogFragment() {

    lateinit var binding: OptionsScrollBinding

    /**
     * Scoped to the activity, so the choice made here stays available to PurchaseKCActivity after
     * the sheet is dismissed.
     */
    private val viewModel: PurchaseKCPlanViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = OptionsScrollBinding.inflate(inflater, container, false)

        // The listener fires once the sheet is shown and laid out, so configureBottomSheet reads a
        // real measured height rather than zero.
        dialog?.setOnShowListener { configureBottomSheet(it) }

        binding.iconImage.setOnClickListener { onCancelClick(it) }
        binding.rightButton.setOnClickListener { onCloseClick(it) }
        binding.leftButton.setOnClickListener { onConfirmClick(it) }

        // Runs before the observers are registered in onViewCreated; LiveData still delivers its
        // latest value when an observer attaches.
        viewModel.publishAddresses()

        // Sets the default selection before the first validated address arrives.
        bindClickListeners()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null profile is ignored, so the title keeps whatever text it already had.
        viewModel.getProfileAddressLive().observe(viewLifecycleOwner) { profile ->
            profile?.let {
                binding.titleText.setText(CarePurchase.pricing.formatAddress(it))
            }
        }

        viewModel.getValidatedAddressLive().observe(viewLifecycleOwner) { address ->
            applyAddressStatus(address)
        }
    }

    // Sizes the sheet to its content height and makes it non-cancelable.
    private fun configureBottomSheet(dialog: DialogInterface) {
        val bottomSheet = dialog as BottomSheetDialog
        val bottomSheetInternal =
            bottomSheet.findViewById<FrameLayout>(MaterialR.id.design_bottom_sheet)

        val coordinator = bottomSheetInternal?.parent as CoordinatorLayout
        val behavior = BottomSheetBehavior.from(bottomSheetInternal!!)
        // Setting the peek height to the sheet's full current height makes it open showing all of
        // its content instead of a collapsed portion.
        behavior.peekHeight = bottomSheetInternal.height
        // Asks for a new layout pass so the changed peek height takes effect.
        coordinator.parent.requestLayout()
        bottomSheet.setCancelable(false)

        bottomSheetInternal.setBackgroundResource(DialogStyles.sheetBackground)
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onConfirmClick(view: View) {
        dismiss()
        // Sends true unless the user moved the selection to the first option, because the second
        // option is preselected.
        viewModel.chooseAddress(binding.secondOption.isChecked)
        (requireActivity() as PurchaseKCActivity).navigateToUpgrade()
    }

    private fun applyAddressStatus(addressInfo: UserProfile.MailingAddress?) {
        // "missingSecondary" and "ok" go on to the changed-address check. "match" hides the first
        // card. "notFound" shows the first card but disabled, with greyed text. A null address or
        // any other status leaves the views untouched.
        when (addressInfo?.verification) {
            "missingSecondary", "ok" -> updateAddressView(addressInfo)
            "match" -> {
                binding.detailText.setText(getString(StringResources.stringMatchDetail))
                binding.firstCard.visibility = View.GONE
            }
            "notFound" -> {
                binding.firstCard.visibility = View.VISIBLE
                binding.firstOption.isEnabled = false
                binding.firstOption.isClickable = false
                binding.firstCard.isClickable = false
                binding.firstCard.isEnabled = false
                binding.noteText.setText(getString(StringResources.stringNotFoundNote))
                binding.detailText.setText(getString(StringResources.stringNotFoundDetail))
                binding.subtitleText.setTextColor(ContextCompat.getColor(requireContext(), DialogStyles.disabledTextColor))
                binding.noteText.setTextColor(ContextCompat.getColor(requireContext(), DialogStyles.disabledTextColor))
            }
            else -> null
        }
    }

    private fun updateAddressView(addressInfo: UserProfile.MailingAddress?) {
        // Even a valid address is treated like "match" when the view model reports that it is
        // unchanged.
        if (viewModel.isAddressUnchanged()) {
            binding.detailText.setText(getString(StringResources.stringMatchDetail))
            binding.firstCard.visibility = View.GONE
        } else {
            // Every enabled and clickable flag is set back to true because an earlier "notFound"
            // emission may have turned them off.
            binding.firstCard.visibility = View.VISIBLE
            binding.firstOption.isEnabled = true
            binding.firstOption.isClickable = true
            binding.firstCard.isClickable = true
            binding.firstCard.isEnabled = true
            binding.detailText.setText(getString(StringResources.stringUpdateAddressDetail))
            binding.subtitleText.setTextColor(ContextCompat.getColor(requireContext(), DialogStyles.enabledTextColor))
            binding.noteText.setTextColor(ContextCompat.getColor(requireContext(), DialogStyles.enabledTextColor))
            addressInfo?.let {
                binding.noteText.text = CarePurchase.pricing.formatAddress(it)
            }
        }
    }

    /**
     * Checked states are toggled manually so that only one option is checked at a time, and
     * tapping a card row does the same as tapping its option.
     */
    private fun bindClickListeners() {
        binding.secondOption.isChecked = true

        binding.secondOption.setOnClickListener { selectYesOption(it) }
        binding.firstOption.setOnClickListener { selectNoOption(it) }

        binding.secondCard.setOnClickListener { onYesRowClick(it) }
        binding.firstCard.setOnClickListener { onNoRowClick(it) }
    }

    private fun selectYesOption(view: View) {
        binding.secondOption.isChecked = true
        binding.firstOption.isChecked = false
    }

    private fun selectNoOption(view: View) {
        binding.secondOption.isChecked = false
        binding.firstOption.isChecked = true
    }

    private fun onYesRowClick(view: View) {
        binding.secondOption.isChecked = true
        binding.firstOption.isChecked = false
    }

    private fun onNoRowClick(view: View) {
        binding.secondOption.isChecked = false
        binding.firstOption.isChecked = true
    }
}
