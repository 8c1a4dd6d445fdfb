/*
 * Shows the confirm-order step of a clinician review purchase, using view models shared across the
 * activity: the payment nonce, the overread type, a start signal and errors. When the overread
 * type arrives, it picks card or credit payment from the selected view type, starts the purchase
 * in ConfirmOrderViewModel and fills in the price layout. A true start signal runs a readiness
 * check. That check either submits the ECG or steth order or, for an ECG with an incomplete
 * profile, opens EcgDetailsActivity for validation and resumes in onActivityResult. After
 * submission the status is refreshed and the record goes to the activity's returnEcgResult or
 * returnStethResult; errors instead show a connection-failure dialog and navigate up.
 */
package com.evdabex.aliveecg.kardiav2.ui.clinicianreview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import app.dialog2.AppDialogs
import app.dialog2.ProgressDialog2
import app.ui.binding2.ScrollDetailBinding2
import com.evdabex.aliveecg.EcgDetailsActivity
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel
import com.evdabex.aliveecg.kardiav2.model.clinicianreview.ClinicianReviewPurchaseItem
import com.evdabex.aliveecg.kardiav2.viewmodel.ClinicianReviewViewModel
import com.evdabex.aliveecg.kardiav2.viewmodel.ConfirmOrderViewModel
import com.evdabex.aliveecg.payments.BraintreeViewModel
import com.evdabex.data.models.OverreadType
import com.braintreepayments.api.CardNonce
import com.braintreepayments.api.PaymentMethodNonce
import analytics.AnalyticsTracker
import com.evdabex.telekardia.utils.AppUtils
import logging.Logger2
import com.evdabex.telecommunication.ColorIds
class ConfirmOrderFragment : ConfirmOrderBaseFragment() {

    companion object {
        /**
         * Request code that onActivityResult matches to recognise the result of the profile
         * validation screen.
         */
        private const val RQC_ECG_DETAIL: Int = 9912
    }

    private lateinit var binding : ScrollDetailBinding2

    /**
     * Each read builds a ViewModelProvider on the host activity, so this fragment shares these
     * instances with the activity's other fragments; reading before the fragment is attached
     * throws in requireActivity.
     */
    private val braintreeViewModel: BraintreeViewModel
        get() = ViewModelProvider(requireActivity())[BraintreeViewModel::class.java]
    private val clinicianReviewViewModel : ClinicianReviewViewModel
        get() = ViewModelProvider(requireActivity())[ClinicianReviewViewModel::class.java]

    /**
     * Read again from the host's extras on every access; the cast requires the host to be a
     * ClinicianReviewActivity.
     */
    private val selectedEcg : EcgRecord? get() = (requireActivity() as ClinicianReviewActivity).readEcgRecordExtra()

    private val mainActivityViewModel: MainActivityViewModel
        get() = ViewModelProvider(requireActivity())[MainActivityViewModel::class.java]

    private val confirmOrderViewModel: ConfirmOrderViewModel
        get() = ViewModelProvider(requireActivity())[ConfirmOrderViewModel::class.java]

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is lateinit, so nothing may touch the views before this assignment.
        binding = ScrollDetailBinding2.inflate(inflater, container, false)
        val view = binding.root
        // This has to run after inflating, because it sets the icon on the new binding.
        setPaymentIcon()
        binding.iconImage.setOnClickListener {
            onCancelClick(it)
        }
        AnalyticsTracker.trackConfirmOrderScreenViewed()

        // The observers are bound to viewLifecycleOwner, so they stop when the view is destroyed,
        // and each one first receives the LiveData's current value.
        braintreeViewModel.getNonce().observe(viewLifecycleOwner) { nonce -> showCardDetails(nonce) }
        confirmOrderViewModel.progressLiveData.observe(viewLifecycleOwner) {
            // Only true starts the check, and checkPurchaseReadiness clears the signal itself.
            if (it) checkPurchaseReadiness()
        }
        confirmOrderViewModel.error.observe(viewLifecycleOwner) { err -> handleError(err) }
        confirmOrderViewModel.overreadTypeLiveData.observe(viewLifecycleOwner) { overreadType ->
            showOverreadDetails(overreadType)
        }

        return view
    }

    private fun showCardDetails(nonce: PaymentMethodNonce?) {
        Logger2.tree.debug("onPaymentNonce: $nonce")
        val cardNonce = nonce as CardNonce
        binding.headerBinding.let {
            // Fills the format with the card type and its last four digits; on this screen the
            // card is shown without edit or remove controls.
            it.cardText.text = getString(StringResources.cardDetailsFormat, cardNonce.cardType, cardNonce.lastFour)
            it.cardIcon.setImageResource(AppUtils.getCardType(cardNonce.cardType).frontResource)
            it.defaultBadge.visibility = if (cardNonce.isDefault) View.VISIBLE else View.GONE
            it.editButton.visibility = View.GONE
            it.removeButton.visibility = View.GONE
        }
    }

    private fun checkPurchaseReadiness() {
        // Clears the start signal first, so a value redelivered to a new observer does not run the check again.
        confirmOrderViewModel.hideProgress()
        // Readiness depends on which purchase item the shared flow currently holds.
        val readiness = confirmOrderViewModel.getPurchaseReadiness(clinicianReviewViewModel.getPurchaseItemFlow().value)
        when (readiness) {
            // GDPR_ON and READY both go straight to the purchase.
            ConfirmOrderViewModel.ReadinessState.GDPR_ON -> {
                startPurchase()
            }
            ConfirmOrderViewModel.ReadinessState.PROFILE_INCOMPLETE -> {
                // For a steth purchase, an incomplete profile leads to no action here.
                if (clinicianReviewViewModel.getPurchaseItemFlow().value == ClinicianReviewPurchaseItem.ECG_CR_PURCHASE) {
                    //show profile validation
                    val intent = Intent(requireActivity(), EcgDetailsActivity::class.java)
                    // rowid names the ECG to open, and the validation flag asks the details screen
                    // to check the profile; its result comes back under RQC_ECG_DETAIL.
                    intent.putExtra("rowid", confirmOrderViewModel.ecgRecord.rowId)
                    intent.putExtra("ecg_analysis_validation", true)
                    startActivityForResult(intent, RQC_ECG_DETAIL)
                }
            }
            ConfirmOrderViewModel.ReadinessState.READY -> {
                startPurchase()
            }
            else -> {
                Logger2.tree.debug("Don't know what to do with $readiness")
            }
        }
    }

    private fun startPurchase() {
        val processingString = getString(StringResources.processingMessage)
        // showProgress also records the confirm-tap analytics event, so it is logged once per
        // purchase attempt.
        showProgress(processingString)
        when(clinicianReviewViewModel.getPurchaseItemFlow().value){
            ClinicianReviewPurchaseItem.ECG_CR_PURCHASE ->{
                submitEcgOrder()
            }
            ClinicianReviewPurchaseItem.STETH_IO_CR_PURCHASE ->{
                submitStethOrder()
            }
            else -> {}
        }
    }

    private fun hideProgress(){
        // The tag matches the one used in showProgress, so this dismisses that same dialog.
        ProgressDialog2.dismiss(childFragmentManager, "progress")
    }

    private fun showProgress(processingString: String) {
        AnalyticsTracker.trackConfirmOrderTapped()
        ProgressDialog2.show(childFragmentManager, processingString, "progress")
    }

    private fun submitEcgOrder(){
        val nonce = braintreeViewModel.getNonce().value
        // Completion runs when the returned LiveData emits an order; a null return means nothing
        // is observed here.
        confirmOrderViewModel.startPurchase(nonce)?.observe(viewLifecycleOwner) { order ->
            Logger2.tree.debug("Got Response $order")
            observeOrderCompletion()
        }
    }

    private fun submitStethOrder(){
        val nonce = braintreeViewModel.getNonce().value
        // The steth order reports completion through this callback and not through LiveData.
        confirmOrderViewModel.placeOrderWithCallback(nonce) {
            observeOrderCompletion()
        }
    }

    private fun handleError(err : Throwable?){
        // A null value means there is no error, so it is ignored.
        if (err != null) {
            //log and display an error
            Logger2.tree.error(err, "Error on ConfirmOrderFragment")
            hideProgress()
            AppDialogs.showConnectionFailure(requireActivity())
            confirmOrderViewModel.resetError()
            navigateUp()
        }
    }

    private fun observeOrderCompletion() {
        // The status is refreshed before the summary is shown. On failure the error is
        // reported and onCompletionAction still runs, since the order has been placed.
        mainActivityViewModel.refreshStatus().subscribe({ onCompletionAction() }, { err ->
            ErrorReporter.recordException(err)
            onCompletionAction()
        })
    }

    private fun onCompletionAction() {
        hideProgress()
        showSummaryStep()
    }

    private fun showOverreadDetails(overreadType: OverreadType) {
        Logger2.tree.debug("onOverreadType: %s", overreadType)
        Logger2.tree.debug(
            "UserPurchaseOptionsType: " +  clinicianReviewViewModel.getSelectedViewType()
        )
        // With the Purchase view type the payment is CARD and the checkpoint label reads as item 3
        // of 3; any other type uses CREDIT and 2 of 2.
        if (clinicianReviewViewModel.getSelectedViewType() is ClinicianReviewViewModel.PurchaseOptionViewType.Purchase) {
            //purchase
            submitPayment(ConfirmOrderViewModel.PaymentType.CARD)
            if (requireActivity() is ClinicianReviewActivity) {
                val itemCountTxt : TextView = requireActivity().findViewById(ResourceIds.checkpointLabelOne)
                itemCountTxt.text = getString(
                    StringResources.itemCountFormat,
                    3,
                    3
                )
            }
        } else {
            submitPayment(ConfirmOrderViewModel.PaymentType.CREDIT)
            if (requireActivity() is ClinicianReviewActivity) {
                val itemCountTxt : TextView = requireActivity().findViewById(ResourceIds.checkpointLabelOne)
                itemCountTxt.text = getString(
                    StringResources.itemCountFormat,
                    2,
                    2
                )
            }
        }
        // A null display name falls back to the unknown-overread-type string.
        binding.valueText.text =
            overreadType.displayName ?: this.getString(StringResources.unknownOverreadType)

        binding.detailText.text = formatPrice(overreadType.currency, overreadType.price)
        // Credit layout: the detail shows the price, the subtitle shows it again prefixed with "-
        // ", and the note shows the total as 0. For example, a USD price is shown in all three
        // places with "$".
        if (confirmOrderViewModel.paymentType == ConfirmOrderViewModel.PaymentType.CREDIT) {
            binding.leftImage.visibility = View.GONE
            //show the credits label
            binding.titleText.text = getString(clinicianReviewViewModel.getPurchaseTitleRes())
            binding.titleText.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.creditTextColor))
            binding.titleText.visibility = View.VISIBLE
            // hide the content frame
            binding.contentFrame.visibility = View.GONE
            binding.subtitleText.text = formatDiscountPrice(overreadType.currency, overreadType.price)
            binding.subtitleText.setTextColor(
                ContextCompat.getColor(
                    requireContext(), clinicianReviewViewModel.getPurchaseThemeResId())
            )
            binding.noteText.text = formatPrice(overreadType.currency, 0f)
            binding.rightImage.visibility = View.VISIBLE
            (requireActivity() as ClinicianReviewActivity).updateBottomBarState(2, true, true)
        } else {
            // Card layout: the note shows the full price, and the credit title, status, label and
            // badge images are hidden.
            binding.titleText.visibility = View.GONE
            binding.statusText.visibility = View.GONE
            binding.noteText.text = formatPrice(overreadType.currency, overreadType.price)
            binding.rightImage.visibility = View.GONE
            binding.labelText.visibility = View.GONE
            binding.leftImage.visibility = View.GONE
        }
    }

    private fun submitPayment(paymentType: ConfirmOrderViewModel.PaymentType) {
        val item = clinicianReviewViewModel.getPurchaseItemFlow().value
        // The ECG purchase needs the activity's ECG extra, and without it nothing is set up; the
        // steth purchase uses the record held by ClinicianReviewViewModel.
        when(item){
            ClinicianReviewPurchaseItem.ECG_CR_PURCHASE -> {
                selectedEcg?.let{ ecg ->
                    confirmOrderViewModel.initEcgPurchase(ecg, paymentType)
                }
            }
            ClinicianReviewPurchaseItem.STETH_IO_CR_PURCHASE ->{
                confirmOrderViewModel.initStethIoPurchase(clinicianReviewViewModel.getStethRecord(), paymentType)
            }
            else -> {}
        }
    }

    private fun setPaymentIcon() {
        binding.rightImage.setImageResource(clinicianReviewViewModel.getPurchaseIconRes())
    }

    private fun formatPrice(currency: String, price: Float): String {
        // Only "USD" becomes "$"; any other code, such as "EUR", is shown as the code itself.
        val currencyString = if ("USD" == currency) {
            "$"
        } else {
            currency
        }
        return this.getString(StringResources.priceFormat, currencyString, price)
    }

    private fun formatDiscountPrice(currency: String, price: Float): String {
        val currencyString = if ("USD" == currency) {
            "$"
        } else {
            currency
        }
        // Same as formatPrice, with "- " placed before the formatted amount.
        return "- " + this.getString(StringResources.priceFormat, currencyString, price)
    }

    @Suppress("DEPRECATION", "OnActivityResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the validation screen continues; a cancelled result leaves the
        // order unsubmitted.
        if (requestCode == RQC_ECG_DETAIL && resultCode == Activity.RESULT_OK) {
            // The safe cast turns a missing extra, or one that is not an EcgRecord, into null, and
            // then nothing happens.
            val ecg = data?.getSerializableExtra("ecg") as? EcgRecord
            ecg?.let{
                confirmOrderViewModel.initEcgPurchase(ecg, confirmOrderViewModel.paymentType)
                // The purchase is set up again with the validated record and the payment type
                // chosen earlier, and then readiness is checked again.
                checkPurchaseReadiness()
            }
        }
    }

    private fun showSummaryStep() {
        (requireActivity() as ClinicianReviewActivity).apply {
            //only when the summary fragment isn't shown yet
            if (supportFragmentManager.findFragmentById(app.attrs.ViewIds.contentContainer) == null) {
                // Any item other than ECG, null included, returns the steth record.
                when(clinicianReviewViewModel.getPurchaseItemFlow().value){
                    ClinicianReviewPurchaseItem.ECG_CR_PURCHASE ->{
                        returnEcgResult(confirmOrderViewModel.ecgRecord)
                    }
                    else -> returnStethResult(clinicianReviewViewModel.getStethRecord())
                }
            }
        }
    }

    private fun navigateUp() {
        // The nav controller comes from the activity's NavHostFragment; if that fragment is
        // missing, navigating up is skipped.
        val navController =
            (requireActivity()
                .supportFragmentManager.findFragmentById(ResourceIds.mainFragmentContainer) as NavHostFragment?)?.navController
        navController?.navigateUp()
    }

    private fun onCancelClick(view: View) {
        AnalyticsTracker.trackClinicianReviewExit(AnalyticsTracker.confirmOrderScreenLabel)
        // The exit is logged with the confirm-screen label, and then the whole activity finishes,
        // not only this step.
        requireActivity().finish()
    }
}
