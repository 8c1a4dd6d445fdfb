/*
 * Runs the confirmation step of a clinician review order for either an ECG or a stethoscope
 * recording, using view models scoped to the host activity. When a selected overread type arrives,
 * it starts payment processing as card or credit and fills in the price rows. Once the
 * confirm-order view model reports payment ready, a readiness check either submits the order or
 * first sends the user to complete the ECG details. After the order returns, it waits for the main
 * view model's completion signal to hide progress and show the result screen. Any payment error
 * rolls the flow back by resetting state and popping the navigation stack.
 */
package com.evdabex.aliveecg.kardiav2.ui.clinicianreview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.attrs.ViewIds
import app.dialog2.AppDialogs
import app.ui.binding2.ScrollDetailBinding2
import analytics.AnalyticsTracker
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.telekardia.utils.AppUtils
import com.evdabex.aliveecg.AppColors
import com.evdabex.aliveecg.AppIds
import com.evdabex.aliveecg.AppStrings
import com.evdabex.aliveecg.EcgDetailsActivity
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel
import com.evdabex.aliveecg.kardiav2.model.clinicianreview.ClinicianReviewPurchaseItem
import com.evdabex.aliveecg.kardiav2.ui.care.purchase.CarePurchase
import com.evdabex.aliveecg.kardiav2.viewmodel.ClinicianReviewViewModel
import com.evdabex.aliveecg.kardiav2.viewmodel.ConfirmOrderViewModel
import com.evdabex.aliveecg.payments.BraintreeViewModel
import com.evdabex.data.models.OverreadOrder
import com.evdabex.data.models.OverreadType
import com.braintreepayments.api.CardNonce
import com.braintreepayments.api.PaymentMethodNonce
import app.dialog2.ProgressDialog2
import app.util2.ClickListener
import timber.log.Timber
import orderdialog.CancelOrderDialog
import theme.ThemeColors

class ClinicianReviewOrderConfirmationFragment : Fragment() {

    private lateinit var binding: ScrollDetailBinding2
    /**
     * Lazy, so the cancel dialog is only built the first time the cancel button is clicked.
     */
    val dialogHelper: CancelOrderDialog by lazy { createDialogHelper() }

    /**
     * Each getter asks an activity-scoped ViewModelProvider, so every access returns the same
     * instance that the activity and its other fragments share, and no reference is cached here.
     */
    private val braintreeViewModel: BraintreeViewModel
        get() = ViewModelProvider(requireActivity()).get(BraintreeViewModel::class.java)

    private val clinicianReviewViewModel: ClinicianReviewViewModel
        get() = ViewModelProvider(requireActivity()).get(ClinicianReviewViewModel::class.java)

    private val mainActivityViewModel: MainActivityViewModel
        get() = ViewModelProvider(requireActivity()).get(MainActivityViewModel::class.java)

    private val confirmOrderViewModel: ConfirmOrderViewModel
        get() = ViewModelProvider(requireActivity()).get(ConfirmOrderViewModel::class.java)

    /**
     * Shared rollback for payment errors. A null error does nothing, so observers may emit null
     * safely. Otherwise it logs, hides the progress dialog, shows the connection failure, resets the
     * confirm-order state and navigates back.
     */
    private fun handleError(err: Throwable?) {
        err ?: return
        Timber.e(err, "Error on ConfirmOrderFragment")
        hideProgress()
        AppDialogs.showConnectionFailure(requireActivity())
        confirmOrderViewModel.resetError()
        popBackStack()
    }

    private fun hideProgress() {
        ProgressDialog2.dismiss(childFragmentManager, PROGRESS_TAG)
    }

    private fun setupCancelClick() {
        binding.iconImage.setOnClickListener(object : ClickListener(){
            override fun doClick(v: View) {
                dialogHelper.show(
                    requireActivity(),
                    { onYesClicked() },
                    { onNoClicked() },
                    resources.getString(AppStrings.cancel_order_title),
                    resources.getString(AppStrings.cancel_order_message),
                    resources.getString(AppStrings.cancel_order_confirm),
                    resources.getString(AppStrings.cancel_order_dismiss),
                    AppColors.cancel_dialog_accent
                )
            }

            /**
             * Cancel clicked on the dialog box.
             */
            private fun onYesClicked()
            {
                // Confirming the cancel logs an analytics event and finishes the whole activity,
                // not just this fragment.
                Timber.d("onYesClicked")
                AnalyticsTracker.trackClinicianReviewExit(AnalyticsTracker.confirmOrderScreenLabel)
                requireActivity().finish()
            }

            private fun onNoClicked()
            {
                Timber.d("onNoClicked")
            }
        })
    }

    private fun createDialogHelper(): CancelOrderDialog {
        return CancelOrderDialog()
    }


    /**
     * Forwards the selected item to the matching purchase call with the chosen payment type. For
     * ECG it does nothing when no ECG is selected. Any other purchase item value, including null,
     * falls through with no action.
     */
    private fun processPayment(paymentType: ConfirmOrderViewModel.PaymentType) {
        when (clinicianReviewViewModel.getPurchaseItemFlow().value) {
            ClinicianReviewPurchaseItem.ECG_CR_PURCHASE -> {
                clinicianReviewViewModel.getEcgRecord()?.also { confirmOrderViewModel.initEcgPurchase(it, paymentType) }
            }
            ClinicianReviewPurchaseItem.STETH_IO_CR_PURCHASE -> {
                confirmOrderViewModel.initStethIoPurchase(clinicianReviewViewModel.getStethRecord(), paymentType)
            }
        }
    }

    /**
     * Looks up the activity's navigation host by id. If it is missing, both safe calls turn this
     * into a no-op.
     */
    private fun popBackStack() {
        val fragment = requireActivity().supportFragmentManager
            .findFragmentById(ResourceIds.mainFragmentContainer) as NavHostFragment?
        val controller = fragment?.navController
        controller?.navigateUp()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 9912 is the request code that checkPurchaseReadiness uses to launch the ECG details
        // screen. Only a successful return carrying an EcgRecord extra updates the ECG and reruns
        // the readiness check, and any other result leaves the flow waiting.
        if (requestCode == 9912 && resultCode == Activity.RESULT_OK) {
            val ecg = data?.getSerializableExtra("ecg").let { it as? EcgRecord }
            ecg?.let {
                confirmOrderViewModel.initEcgPurchase(it, confirmOrderViewModel.paymentType)
                checkPurchaseReadiness()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View{
        binding = ScrollDetailBinding2.inflate(inflater, container, false)
        val view = binding.root
        // The icon and cancel handler are set before the observers are registered, so the binding
        // is complete before any LiveData callback can touch it.
        setPaymentIcon()
        setupCancelClick()
        AnalyticsTracker.trackConfirmOrderScreenViewed()
        braintreeViewModel.getNonce().observe(viewLifecycleOwner, ::onPaymentNonce)
        // Only a true value triggers the readiness check. A false emission is ignored.
        confirmOrderViewModel.progressLiveData.observe(viewLifecycleOwner) { if (it) checkPurchaseReadiness()}
        confirmOrderViewModel.error.observe(viewLifecycleOwner, ::onPaymentError)
        confirmOrderViewModel.overreadTypeLiveData.observe(viewLifecycleOwner, ::onOverreadTypeSelected)
        return view
    }

    /**
     * Expects a non-null nonce; the !! operator throws on null.
     */
    private fun onPaymentNonce(nonce: PaymentMethodNonce?) {
        bindCardNonce(nonce!!)
    }

    private fun onPaymentError(e: Throwable?) {
        handleError(e)
    }

    /**
     * Same non-null expectation as onPaymentNonce, here for the overread type.
     */
    private fun onOverreadTypeSelected(overreadType: OverreadType?) {
        applyOverreadType(overreadType!!)
    }

    private var disposeCompletion: (() -> Unit)? = null

    /**
     * The subscription is kept and disposed when this fragment's view is destroyed.
     */
    @SuppressLint("CheckResult")
    private fun observeOrderCompletion() {
        disposeCompletion?.invoke()
        val subscription = mainActivityViewModel.refreshStatus().subscribe({ onCompletionSuccess()}, { logError(it)})
        disposeCompletion = { subscription.dispose() }
    }

    override fun onDestroyView() {
        disposeCompletion?.invoke()
        disposeCompletion = null
        super.onDestroyView()
    }

    private fun logError(e: Throwable) {
        ErrorReporter.report(e)
    }

    /**
     * Completion path: hide the progress dialog first, then show the result screen.
     */
    private fun onCompletionSuccess() {
        hideProgress()
        navigateToResult()
    }

    /**
     * The payment branch is chosen from the purchase options type. Card leads to CARD processing
     * and a step indicator of 3 of 3, and anything else leads to CREDIT and 2 of 2. The indicator
     * is only updated when the host is a ClinicianReviewActivity.
     */
    private fun applyOverreadType(overreadType: OverreadType) {
        Timber.d("onOverreadType: %s", overreadType)
        Timber.d("UserPurchaseOptionsType: " + clinicianReviewViewModel.getSelectedViewType())
        val isCardPayment = clinicianReviewViewModel.getSelectedViewType() is ClinicianReviewViewModel.PurchaseOptionViewType.Purchase
        if (isCardPayment) {
            processPayment(ConfirmOrderViewModel.PaymentType.CARD)
            if (requireActivity() is ClinicianReviewActivity)
                requireActivity().findViewById<TextView>(ResourceIds.checkpointLabelOne).text = getString(AppStrings.step_of_total, 3, 3)
        } else {
            processPayment(ConfirmOrderViewModel.PaymentType.CREDIT)
            if (requireActivity() is ClinicianReviewActivity)
                requireActivity().findViewById<TextView>(ResourceIds.checkpointLabelOne).text = getString(AppStrings.step_of_total, 2, 2)
        }
        // Falls back to a default name when the overread type has no display name.
        binding.valueText.text = overreadType.displayName ?: getString(AppStrings.overread_type_default_name)

        val priceFormatter = CarePurchase
        binding.detailText.text = priceFormatter.format(overreadType.currency, overreadType.price)

        // The price rows follow the confirm-order view model's payment type, not the purchase
        // options checked above.
        if (confirmOrderViewModel.paymentType == ConfirmOrderViewModel.PaymentType.CREDIT) {
            binding.leftImage.visibility = View.GONE
            binding.titleText.text = getString(clinicianReviewViewModel.getPurchaseTitleRes())
            binding.titleText.setTextColor(ContextCompat.getColor(requireContext(), ThemeColors.credit_text))
            binding.titleText.visibility = View.VISIBLE
            binding.contentFrame.visibility = View.GONE

            // With credit, the full price appears as a discount line and the total is formatted as
            // zero. For a price of 20, the discount row reads "- " plus the formatted 20, and the
            // total is the formatted 0 in the same currency.
            binding.subtitleText.text = formatPriceLabel(overreadType.currency, overreadType.price)
            binding.subtitleText.setTextColor(ContextCompat.getColor(requireContext(), clinicianReviewViewModel.getPurchaseThemeResId()))
            binding.noteText.text = priceFormatter.format(overreadType.currency, 0f)

            binding.rightImage.visibility = View.VISIBLE
            if (requireActivity() is ClinicianReviewActivity)
                (requireActivity() as ClinicianReviewActivity).updateBottomBarState(2, true, true)
        } else { //Card
            // For card payment the credit rows are hidden and the total equals the full overread
            // price.
            binding.titleText.visibility = View.GONE
            binding.statusText.visibility = View.GONE
            binding.noteText.text = priceFormatter.format(overreadType.currency, overreadType.price)
            binding.rightImage.visibility = View.GONE
            binding.labelText.visibility = View.GONE
            binding.leftImage.visibility = View.GONE
        }
    }

    /**
     * Puts a "- " prefix before the formatted price so it reads as a deduction.
     */
    private fun formatPriceLabel(currency: String, price: Float): String {
        return "- " + CarePurchase.format(currency, price)
    }

    private fun bindCardNonce(nonceObject: PaymentMethodNonce) {
        Timber.d("onPaymentNonce: $nonceObject")
        // The cast assumes the Braintree nonce is a CardNonce; any other PaymentMethodNonce
        // subtype makes it throw.
        val nonce = nonceObject as CardNonce
        binding.headerBinding.cardText.text = getString(AppStrings.card_description, nonce.cardType, nonce.lastFour)
        binding.headerBinding.cardIcon.setImageResource(AppUtils.getCardType(nonce.cardType).frontResource)
        // The default badge shows only for the default card.
        binding.headerBinding.defaultBadge.visibility = if (nonce.isDefault) View.VISIBLE else View.GONE
        binding.headerBinding.editButton.visibility = View.GONE
        binding.headerBinding.removeButton.visibility = View.GONE
    }

    /**
     * Navigate to the result screen, if necessary (if not already shown).
     */
    private fun navigateToResult() {
        val activity = requireActivity() as ClinicianReviewActivity
        // A fragment already in the result container means the result was shown before, so
        // repeated completion signals do not add it twice.
        val isResultScreenAlreadyShowing = (activity.supportFragmentManager.findFragmentById(ViewIds.contentContainer)
                != null)
        if (!isResultScreenAlreadyShowing) {
            // Anything other than the ECG item, including a null value, is treated as a
            // stethoscope result.
            val isEcg = clinicianReviewViewModel.getPurchaseItemFlow().value == ClinicianReviewPurchaseItem.ECG_CR_PURCHASE
            if (isEcg)
                activity.returnEcgResult(confirmOrderViewModel.ecgRecord)
            else
                activity.returnStethResult(clinicianReviewViewModel.getStethRecord())
        }
    }

    /**
     * Passes whatever nonce the Braintree view model currently holds, which is null if none was
     * posted. The response arrives through LiveData bound to the view lifecycle.
     */
    private fun submitEcgOrder() {
        confirmOrderViewModel.startPurchase(braintreeViewModel.getNonce().value)
            ?.observe(viewLifecycleOwner) {onOrderReceived(it)}
    }

    /**
     * The order response itself is only logged. Finishing the flow waits on the separate
     * completion signal.
     */
    private fun onOrderReceived(order: OverreadOrder?) {
        Timber.d("Got Response $order")
        observeOrderCompletion()
    }

    /**
     * The steth order reports back through a callback rather than LiveData, then follows the same
     * completion path as ECG orders.
     */
    private fun submitStethOrder() {
        confirmOrderViewModel.placeOrderWithCallback(braintreeViewModel.getNonce().value) {
            observeOrderCompletion()
        }

    }

    private fun setPaymentIcon() {
        binding.rightImage.setImageResource(clinicianReviewViewModel.getPurchaseIconRes())
    }

    private fun showProgress(message: String) {
        AnalyticsTracker.trackConfirmOrderTapped()
        ProgressDialog2.show(childFragmentManager, message, PROGRESS_TAG)
    }

    /**
     * The start signal is cleared before the check, so a value redelivered to a new observer does
     * not run it again.
     */
    private fun checkPurchaseReadiness() {
        confirmOrderViewModel.hideProgress()
        val checkReadiness = confirmOrderViewModel.getPurchaseReadiness(clinicianReviewViewModel.getPurchaseItemFlow().value)
        when (checkReadiness) {
            // GDPR_ON is treated the same as READY and starts the purchase.
            ConfirmOrderViewModel.ReadinessState.READY, ConfirmOrderViewModel.ReadinessState.GDPR_ON -> startPurchase()
            // An incomplete profile only leads somewhere for ECG purchases. It opens the ECG
            // details screen for validation, and onActivityResult resumes the flow on return. For
            // stethoscope purchases this state does nothing.
            ConfirmOrderViewModel.ReadinessState.PROFILE_INCOMPLETE -> {
                if (clinicianReviewViewModel.getPurchaseItemFlow().value == ClinicianReviewPurchaseItem.ECG_CR_PURCHASE) {
                    val intent = Intent(requireActivity(), EcgDetailsActivity::class.java)
                    intent.putExtra("rowid", confirmOrderViewModel.ecgRecord.rowId)
                    intent.putExtra("ecg_analysis_validation", true)
                    startActivityForResult(intent, 9912)
                }
            }
            else -> Timber.d("Don't know what to do with $checkReadiness")
        }
    }

    /**
     * The progress dialog is shown before submitting. It is dismissed either by
     * onCompletionSuccess or by handleError.
     */
    private fun startPurchase() {
        showProgress(getString(AppStrings.processing_order))
        when(clinicianReviewViewModel.getPurchaseItemFlow().value) {
            ClinicianReviewPurchaseItem.ECG_CR_PURCHASE -> submitEcgOrder()
            ClinicianReviewPurchaseItem.STETH_IO_CR_PURCHASE -> submitStethOrder()
        }
    }

    companion object {
        /**
         * Tag shared by showProgress and hideProgress, so both act on the same dialog in the child
         * fragment manager.
         */
        private const val PROGRESS_TAG = "progress"
    }
}
