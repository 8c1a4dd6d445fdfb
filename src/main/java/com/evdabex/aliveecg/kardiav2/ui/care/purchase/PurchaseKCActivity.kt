package com.evdabex.aliveecg.kardiav2.ui.care.purchase

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.PaymentMethodClient
import com.braintreepayments.api.PaymentMethodNonce
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.kardiav2.viewmodel.KCConfirmOrderViewModel
import com.evdabex.aliveecg.kardiav2.viewmodel.PurchaseKCPlanViewModel
import com.evdabex.aliveecg.payments.BraintreeViewModel
import com.evdabex.aliveecg.payments.PaymentMethodListFragment
import payments.PurchaseSuccessFragment

/**
 * Hosts the plan purchase that UpSellNavigator.startPurchase opens: the plan list first, then the
 * shipping address when a device comes with the plan, then the order review that pays, and the
 * order result over it all. A renewal goes from the payment information to the confirmation. The "request_renew_code" and "request_upgrade" extras go to the shared
 * PurchaseKCPlanViewModel.
 */
class PurchaseKCActivity : HiltPurchaseActivity(), PaymentMethodListFragment.Listener {
    private val viewModel: PurchaseKCPlanViewModel by viewModels()
    private val braintreeViewModel: BraintreeViewModel by viewModels()
    private val confirmOrderViewModel: KCConfirmOrderViewModel by viewModels()
    private var savedCards: Boolean? = null
    private lateinit var continueButton: Button
    private lateinit var backButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_kc)
        handleEdgeToEdgeContent(findViewById(R.id.purchaseRoot))
        viewModel.setRenew(intent.getBooleanExtra("request_renew_code", false))
        viewModel.setUpgrade(intent.getBooleanExtra("request_upgrade", false))

        continueButton = findViewById(R.id.purchaseContinueButton)
        // On the review or confirmation step the button asks the shown fragment to place the order,
        // and on the payment information step to submit the card entered.
        continueButton.setOnClickListener {
            when (supportFragmentManager.findFragmentById(R.id.purchase_fragment_container)) {
                is ReviewOrderFragment, is KCPaymentConfirmationFragment -> confirmOrderViewModel.showLoading()
                is KCPaymentInformationFragment -> viewModel.showInfo()
                else -> if (viewModel.isDeviceBundleSelected()) showStep(ShippingInformationFragment()) else navigateToUpgrade()
            }
        }
        backButton = findViewById(R.id.purchaseBackButton)
        backButton.setOnClickListener { showPlanSelection() }
        // The cards on file are asked for once the payment service's client token is known.
        braintreeViewModel.getClientToken().observe(this) { token ->
            PaymentMethodClient(BraintreeClient(this, token)).getPaymentMethodNonces(true) { nonces, _ ->
                savedCards = !nonces.isNullOrEmpty()
            }
        }
        // A renewal keeps the annual plan and starts at the payment information.
        if (savedInstanceState == null) {
            if (viewModel.isRenew()) showStep(KCPaymentInformationFragment()) else showPlanSelection()
        }
    }

    /** A card picked from the payment methods list becomes the payment of this purchase. */
    override fun onPaymentMethodSelected(d: PaymentMethodListFragment, paymentMethodNonce: PaymentMethodNonce) {
        braintreeViewModel.setNonce(paymentMethodNonce)
    }

    /** Null until the payment service has told whether cards are on file. */
    fun hasSavedCards(): Boolean? = savedCards

    fun showPlanSelection() {
        showStep(PurchaseKCPlanFragment())
        continueButton.visibility = View.VISIBLE
    }

    /** Goes on from the plan, or from the confirmed shipping address, to the order review. */
    fun navigateToUpgrade() {
        showStep(ReviewOrderFragment())
        continueButton.visibility = View.VISIBLE
    }

    /** Goes on from the payment information of a renewal to the order confirmation. */
    fun navigateToRenew() {
        showStep(KCPaymentConfirmationFragment())
        continueButton.visibility = View.VISIBLE
    }

    /**
     * State 0 labels the bottom button Continue, 1 and 2 label it Next, and any other state hides
     * both buttons.
     */
    fun setButtonsState(nextButtonState: Int, backButtonEnabled: Boolean, nextButtonEnabled: Boolean) {
        val shown = nextButtonState in 0..2
        continueButton.visibility = if (shown) View.VISIBLE else View.GONE
        continueButton.setText(if (nextButtonState == 0) R.string.continueLabel else R.string.nextLabel)
        continueButton.isEnabled = nextButtonEnabled
        backButton.visibility = if (shown) View.VISIBLE else View.GONE
        backButton.isEnabled = backButtonEnabled
    }

    fun showOrderComplete() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.order_result_container, PurchaseSuccessFragment())
            .commit()
    }

    fun showWelcomeAndFinish() {
        setResult(RESULT_OK)
        finish()
    }

    private fun showStep(fragment: Fragment) {
        continueButton.visibility = View.GONE
        backButton.visibility = View.GONE
        supportFragmentManager.beginTransaction()
            .replace(R.id.purchase_fragment_container, fragment)
            .commit()
    }
}
