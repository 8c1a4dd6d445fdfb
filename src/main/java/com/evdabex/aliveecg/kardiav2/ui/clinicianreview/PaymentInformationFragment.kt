/*
 * Shows the price of an overread type and hosts a payment-method picker for the clinician review
 * flow, working through two view models scoped to the host activity. In onCreateView it fetches
 * the overread type, requests a client token and observes token, error, nonce and card-validity
 * streams. Once a token arrives, a PaymentMethodListFragment is placed in the holder. Nonce and
 * validity changes enable or disable the host's bottom bar. A true value on dialogVisibility
 * triggers submitPayment. The host activity must be a ClinicianReviewActivity, because several
 * calls cast to it without a check.
 */
package com.evdabex.aliveecg.kardiav2.ui.clinicianreview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.ui.binding2.DetailScreenBinding2
import analytics.AnalyticsTracker
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.kardiav2.viewmodel.PaymentInformationViewModel
import com.evdabex.aliveecg.payments.BraintreeViewModel
import com.evdabex.aliveecg.payments.CardFormFragment
import com.evdabex.aliveecg.payments.PaymentMethodListFragment
import com.evdabex.data.models.OverreadType
import com.braintreepayments.api.PaymentMethodNonce
import app.dialog2.AppDialogs
import logging.Logger2
import kotlinx.coroutines.launch

class PaymentInformationFragment: Fragment() {

    private lateinit var binding: DetailScreenBinding2

    /**
     * Activity-scoped, so the host activity and sibling fragments see the same instance and the
     * same dialogVisibility signal.
     */
    private val paymentInformationViewModel: PaymentInformationViewModel by activityViewModels()
    private val braintreeViewModel : BraintreeViewModel by activityViewModels()


    private fun addPaymentFragment(clientToken: String?) {
        Logger2.log("Got ClientToken $clientToken")
        // A null token leaves the holder empty, and each later non-null token replaces whatever
        // child fragment is already there.
        if (clientToken != null) {
            childFragmentManager.beginTransaction().replace(
                R.id.paymentFragmentHolder,
                createPaymentFragment(clientToken)
            ).commit()

        }
    }

    private fun onCancelClicked(view: View) {
        AnalyticsTracker.trackClinicianReviewExit(AnalyticsTracker.paymentInfoScreenLabel)
        requireActivity().finish()
    }

    private fun showPaymentError(err: Throwable) {
        Logger2.error(err, "Error processing payment")
        // Errors can arrive from the lifecycleScope coroutine after the fragment is detached, when
        // requireActivity would throw.
        if(isAdded) {
            AppDialogs.showNetworkError(requireActivity())
        }
    }

    private fun bindOverreadType(overreadType: OverreadType) {
        binding.dateText.text = overreadType.displayName
        binding.summaryText.text = formatPrice(overreadType.currency, overreadType.price)
        binding.statusText.text = formatPrice(overreadType.currency, overreadType.price)
    }

    /**
     * The third argument enables submission only while a payment method nonce is held.
     */
    private fun onNonceSelected(nonce: PaymentMethodNonce?) {
        Logger2.log("Payment Nonce Selected: $nonce")
        (requireActivity() as ClinicianReviewActivity).updateBottomBarState(
            0,
            true,
            nonce != null)
    }

    private fun onCardInputValid(valid: Boolean?) {
        if (valid == null) {
            Logger2.log("onCardInputValid: valid was null")
            return
        }
        // A nonce that is already selected takes priority, so card-form validity changes cannot
        // disable the bar while one exists.
        if(braintreeViewModel.getNonce().value != null) {
            return
        }
        (requireActivity() as ClinicianReviewActivity).updateBottomBarState(
            0,
            true,
            valid)
    }

    // Pull in the price string from the current string resource configuration
    private fun formatPrice(currency: String, price: Float) : String {
        // Only "USD" is mapped to a symbol, and any other code is printed as is. For example,
        // ("USD", 9.99) passes "$" and 9.99 to price_format, while ("EUR", 5.0) passes "EUR".
        var currencySymbol = currency
        if (currency == "USD") {
            currencySymbol = "$"
        }
        return getString(R.string.price_format, currencySymbol, price)
    }

    private fun createPaymentFragment(clientToken: String): Fragment {
        return PaymentMethodListFragment.newInstance(clientToken, null, 0)
    }

    private fun submitPayment() {
        // as? yields null when no fragment has that id or it is another type, and the code then
        // takes the navigation branch.
        val cardForm = childFragmentManager.findFragmentById(R.id.enter_card_frag) as? CardFormFragment
        Logger2.log("Found Enter Card Fragment $cardForm")
        // With a card form showing, a new card is tokenized; otherwise an already selected method
        // is assumed and the activity moves on to purchase. hideDialog runs in both cases.
        if(cardForm != null) {
            cardForm.tokenizeCard()
        } else {
            val reviewActivity = requireActivity() as? ClinicianReviewActivity
            if(reviewActivity != null) {
                reviewActivity.navigateToPurchaseOverread()
            }
        }
        paymentInformationViewModel.hideDialog()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = DetailScreenBinding2.inflate(inflater, container, false)

        lifecycleScope.launch {
            // A null overread type shows the network error dialog and leaves the price fields
            // unbound.
            val overreadType = paymentInformationViewModel.fetchOverreadType() ?: return@launch showPaymentError(NullPointerException("No valid Overread Types.  Must configure server-side"))
            bindOverreadType(overreadType)
        }
        // dialogVisibility works as a submit trigger here, and submitPayment then calls hideDialog
        // on the same view model.
        paymentInformationViewModel.dialogVisibility.observe(viewLifecycleOwner) {
            if(it) {
                submitPayment()
            }
        }

        // The refresh is requested before observing; LiveData still delivers the latest value to
        // an observer registered later.
        braintreeViewModel.refreshClientToken()
        braintreeViewModel.getClientToken().observe (viewLifecycleOwner) {
            addPaymentFragment(it)
        }
        braintreeViewModel.getError().observe(viewLifecycleOwner) {
            showPaymentError(it)
        }
        braintreeViewModel.getNonce().observe(viewLifecycleOwner) {
            onNonceSelected(it)
        }

        braintreeViewModel.getValid().observe(viewLifecycleOwner) {
            onCardInputValid(it)
        }

        binding.headerImage.setOnClickListener { it ->
            onCancelClicked(it)
        }
        AnalyticsTracker.trackPaymentInfoScreenViewed()
        return binding.root
    }

    /**
     * Restores the bottom bar from the current nonce each time the fragment starts, for example
     * when returning from another screen.
     */
    override fun onStart() {
        super.onStart()
        (requireActivity() as ClinicianReviewActivity).updateBottomBarState(
            0,
            true,
            braintreeViewModel.getNonce().value != null)
    }

}
