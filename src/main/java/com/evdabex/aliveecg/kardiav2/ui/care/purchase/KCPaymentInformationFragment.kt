/*
 * Shows the payment step for buying a plan: it fills the selected product's price, discount and
 * billing text, hosts a payment-method child fragment once a client token arrives, and drives the
 * host activity's button state from nonce and card-validity changes. onCreateView inflates the
 * layout, takes both view models from the activity and subscribes to their LiveData.
 * onActivityCreated, which runs after it, binds the product, first loading subscription types when
 * renewing with nothing selected. Both view models are activity-scoped, so their state is shared
 * with PurchaseKCActivity, which every button update assumes is the host.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.purchase

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.viewmodel.PurchaseKCPlanViewModel
import com.evdabex.aliveecg.payments.BraintreeViewModel
import com.evdabex.aliveecg.payments.CardFormFragment
import com.evdabex.aliveecg.payments.PaymentMethodListFragment
import com.evdabex.data.models.Product
import com.braintreepayments.api.PaymentMethodNonce
import app.ui.binding2.ScrollViewBinding
import format.DateFormatter
import app.dialog2.AppDialogs
import util.gone as makeGone
import util.visible as makeVisible
import logging.Logger2
import app.util2.ClickListener
import app.util2.UpSellNavigator

class KCPaymentInformationFragment : Fragment() {

    /**
     * Set in onCreateView; touching these lateinit fields earlier throws.
     */
    private lateinit var binding: ScrollViewBinding
    private lateinit var viewModel: PurchaseKCPlanViewModel
    private lateinit var braintreeViewModel: BraintreeViewModel

    /**
     * A null product, or one missing currency or amount, leaves the price texts null through the
     * safe calls rather than failing.
     */
    private fun bindProduct(product: Product?) {
        val pricing = CarePurchase.pricing
        binding.valueText.text = pricing.getPlanTitle(product)
        binding.statusText.text =
            pricing.getActionText(product, viewModel.isSameAsSelected(), viewModel.getAnnualPriceText())
        if (viewModel.isUpgrade()) {
            binding.titleText.isVisible = false
            val planStatus = viewModel.getPlanStatus()
            // Upgrades show the next billing date, falling back to the subscription end date when
            // there is none.
            val billing = planStatus?.nextBillingDate ?: planStatus?.subscriptionEndsAt
            val format =  DateFormatter.getFormatter("MMM d, yyyy").print(billing)
            val priceString = product?.currency?.let { currency ->
                product.amount?.let { amount ->
                    pricing.formatSavingsNote(currency, amount.toFloat())
                }
            }
            binding.timeText.isVisible = true
            binding.timeText.text = getString(StringResources.upgradeNextBillingInfo, priceString, format)
        }
        // The note is shown only when the saved profile country is exactly "us".
        binding.noteText.isVisible =
            UserProfile.load().country == "us"

        // This hides footnoteText, so the product-ID check below must run afterwards to show it
        // again for the matching product.
        updateBillingViews(viewModel.isDeviceBundleSelected(), product?.currency)

        if (product?.productID?.contains(
                CarePurchase.PaymentType.PAYMENT_KCHT.id,
            ) == true
        ) {
            binding.footnoteText.isVisible = true
        }

        // Starts as the regular price; the discount branch below may replace it, and captionText
        // takes whichever value is left.
        var savings = product?.currency?.let { currency ->
            product.amount?.let { amount ->
                pricing.formatSavingsNote(currency, amount.toFloat())
            }
        }
        binding.amountText.text = savings

        // With a discount, amountText shows the discount price plus an asterisk, and the heading
        // explains the offer.
        if (AppPreferencesActivity.discountPromotionEligible && product?.discountPrice != null) {
            savings = product.currency?.let { product.discountPrice?.let { price ->
                pricing.formatSavingsNote(it, price.toFloat())
            } }
            binding.amountText.text = "$savings*"
            binding.heading.isVisible = true
            if (product.productID == CarePurchase.PaymentType.PAYMENT_ANNUAL.id) {
                // For the annual product the heading quotes the regular amount; any other product
                // quotes its discount duration with the regular amount.
                val newPrice = product.currency?.let { product.amount?.let { price ->
                    pricing.formatSavingsNote(it, price.toFloat())
                } }
                binding.heading.text =  getString(StringResources.annualDiscountInfo, newPrice)

        } else {
                val period = product.discountDuration.toString()
                val savingsWithBill = product.currency?.let { product.amount?.let { price ->
                    pricing.formatSavingsNote(it, price.toFloat())
                } }
                binding.heading.text = getString(StringResources.discountDurationInfo, period, savingsWithBill)
            }
        }

        binding.captionText.text = savings
        val kcActivity = requireActivity() as PurchaseKCActivity
        // Called after binding with both flags false; the nonce and validity handlers set them
        // again later.
        kcActivity.setButtonsState(0, false, false)
    }

    /**
     * extraText follows the bundle flag, while subtitleText, labelText and footnoteText are always
     * hidden here.
     */
    private fun updateBillingViews(hasDeviceBundle: Boolean, currency: String?) {
        binding.subtitleText.isVisible = false
        binding.labelText.isVisible = false
        if (hasDeviceBundle) {
            binding.extraText.isVisible = true
            currency?.let { binding.labelText.text = CarePurchase.pricing.formatSavingsNote(it, 0f) }
        } else {
            binding.extraText.isVisible = false
        }
        binding.footnoteText.isVisible = false
    }

    private fun createCardFragment(clientToken: String): Fragment =
        PaymentMethodListFragment.newInstance(clientToken, null, 0)

    private fun handlePaymentError(err: Throwable) {
        Logger2.error(err, "Error processing payment")
        // Skips the dialog when the fragment is detached, where requireActivity would throw.
        if (isAdded) {
            AppDialogs.showConnectionFailure(requireActivity())
        }
    }

    private fun handleNonceSelected(nonce: PaymentMethodNonce?) {
        Logger2.debug("Payment Nonce Selected: $nonce")
        val kc = requireActivity() as PurchaseKCActivity
        when {
            // Renewals and upgrades always pass false as the second flag; the third flag is true
            // only while a nonce is selected.
            viewModel.isRenew() || viewModel.isUpgrade() -> kc.setButtonsState(
                0,
                false,
                nonce != null
            )

            else -> kc.setButtonsState(0, true, nonce != null)
        }
    }

    private fun submitCardEntry() {
        // Looks for a card form in the entry container; without one it goes to the renew flow,
        // otherwise it tokenizes the card.
        val cardFragment =
            childFragmentManager.findFragmentById(app.attrs.ViewIds.enterCardContainer) as? CardFormFragment
        Logger2.debug("Found Enter Card Fragment $cardFragment")
        when (cardFragment) {
            null -> {
                val kc = requireActivity() as? PurchaseKCActivity
                kc?.navigateToRenew()
            }

            else -> cardFragment.tokenizeCard()
        }
        // Runs in both branches after the submit attempt.
        viewModel.hideInfo()
    }

    private fun handleCardValidity(valid: Boolean?) {
        // A null validity carries no state and is ignored.
        if (valid == null) {
            Logger2.debug("onCardInputValid: valid was null")
            return
        }

        // Validity only drives the buttons while no nonce is selected, so an already chosen
        // payment method is not overridden by the card form.
        if (braintreeViewModel.getNonce().value == null) {
            val kc = requireActivity() as PurchaseKCActivity
            when {
                viewModel.isRenew() || viewModel.isUpgrade() -> kc.setButtonsState(
                    0,
                    false,
                    valid
                )

                else -> kc.setButtonsState(0, true, valid)
            }
        }
    }

    private fun handleClientToken(clientToken: String?) {
        Logger2.debug("Got ClientToken $clientToken")
        // A null token is ignored; replace swaps out any earlier list fragment so a refreshed
        // token does not stack fragments.
        if (clientToken != null) {
            childFragmentManager.beginTransaction()
                .replace(app.attrs.ViewIds.paymentMethodsContainer, createCardFragment(clientToken))
                .commit()

            val kc = requireActivity() as PurchaseKCActivity
            // Third flag is true when a nonce is already selected, as it can be after the view is
            // recreated.
            kc.setButtonsState(
                0,
                true,
                braintreeViewModel.getNonce().value != null
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val product = viewModel.getSelectedProduct()
        // Renewing with no selection: waits for the product list, then selects its second entry
        // (index 1) and binds it.
        if (product == null && viewModel.isRenew()) {
            viewModel.getProductsLiveData().observe(viewLifecycleOwner) { products: List<Product?>? ->
                if (products != null) {
                    when {
                        // The renew check is made again on each list emission.
                        viewModel.isRenew() -> {
                            viewModel.getSelectedProductLive().value = products[1]
                            binding.titleText.makeVisible()
                            bindProduct(viewModel.getSelectedProduct())
                        }
                    }
                }
            }
            // Loading starts after the observer is registered, so the result reaches it.
            viewModel.loadSubscriptionTypes()
        } else {
            when {
                // The title is shown only for renewals; tapping it leaves for a full purchase.
                viewModel.isRenew() -> binding.titleText.makeVisible()
                else -> binding.titleText.makeGone()
            }
            bindProduct(product)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ScrollViewBinding.inflate(inflater, container, false)
        // Activity scope shares this view model with the host activity and any other fragment
        // using the same provider.
        viewModel =
            ViewModelProvider(requireActivity()).get(PurchaseKCPlanViewModel::class.java)
        // Tells a local receiver for this action to show the bottom navigation button.
        val broadcastIntent = Intent("show_hide_nav_menu_receiver")
        broadcastIntent.putExtra("hideBottomNavigationButton", false) // for showing nav button
        val broadcastManager = LocalBroadcastManager.getInstance(requireContext())
        broadcastManager.sendBroadcast(broadcastIntent)

        braintreeViewModel =
            ViewModelProvider(requireActivity())[BraintreeViewModel::class.java]

        val view = binding.root
        // A true value acts as the trigger to submit card entry.
        viewModel.getInfoVisible().observe(viewLifecycleOwner) { infoVisible: Boolean ->
            if (infoVisible) {
                submitCardEntry()
            }
        }
        // Starts the upsell purchase flow and closes this activity.
        binding.titleText.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                UpSellNavigator.startPurchase(requireContext())
                requireActivity().finish()
            }
        })

        // Refresh is requested before observing; LiveData still hands the latest token to the new
        // observer.
        braintreeViewModel.refreshClientToken()
        braintreeViewModel.getClientToken().observe(viewLifecycleOwner) { clientToken: String? ->
            handleClientToken(clientToken)
        }
        braintreeViewModel.getError().observe(viewLifecycleOwner) { err: Throwable ->
            handlePaymentError(
                err
            )
        }
        // Each nonce change updates the buttons; validity updates are skipped while one is set.
        braintreeViewModel.getNonce().observe(viewLifecycleOwner) { nonce: PaymentMethodNonce? ->
            handleNonceSelected(nonce)
        }
        braintreeViewModel.getValid().observe(viewLifecycleOwner) { valid: Boolean? ->
            handleCardValidity(valid)
        }
        // Closing finishes the whole host activity, not just this fragment.
        view.findViewById<ImageView>(app.attrs.ViewIds.closeButton).setOnClickListener {
            requireActivity().finish()
        }
        return view
    }
}
