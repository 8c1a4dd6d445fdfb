package com.evdabex.aliveecg.kardiav2.ui.care.purchase

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.activity.viewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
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
 * shipping address when a device comes with the plan, then the payment information (the card),
 * then the order review that pays, and the order result over it all. A renewal goes from the
 * payment information to the confirmation. The "request_renew_code" and "request_upgrade" extras go to the shared
 * PurchaseKCPlanViewModel.
 */
class PurchaseKCActivity : HiltPurchaseActivity(), PaymentMethodListFragment.Listener {
    private val viewModel: PurchaseKCPlanViewModel by viewModels()
    private val braintreeViewModel: BraintreeViewModel by viewModels()
    private val confirmOrderViewModel: KCConfirmOrderViewModel by viewModels()
    private var savedCards: Boolean? = null
    private lateinit var continueButton: Button
    private lateinit var backButton: Button
    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_kc)
        handleEdgeToEdgeContent(findViewById(R.id.purchaseRoot))
        viewModel.setRenew(intent.getBooleanExtra("request_renew_code", false))
        viewModel.setUpgrade(intent.getBooleanExtra("request_upgrade", false))

        navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        continueButton = findViewById(R.id.purchaseContinueButton)
        // On the review or confirmation step the button asks the shown fragment to place the order,
        // and on the payment information or shipping step to submit the card or address entered.
        continueButton.setOnClickListener {
            when (navController.currentDestination?.id) {
                R.id.reviewOrderDestination, R.id.kcPaymentConfirmationDestination -> confirmOrderViewModel.showLoading()
                R.id.kcPaymentInformationDestination, R.id.shippingInformationDestination -> viewModel.showInfo()
                else -> if (viewModel.isDeviceBundleSelected()) showShipping() else navigateToUpgrade()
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
        val graph = navController.navInflater.inflate(R.xml.purchase_kc_graph)
        if (viewModel.isRenew()) graph.setStartDestination(R.id.kcPaymentInformationDestination)
        navController.graph = graph
    }

    /** A card picked from the payment methods list becomes the payment of this purchase. */
    override fun onPaymentMethodSelected(d: PaymentMethodListFragment, paymentMethodNonce: PaymentMethodNonce) {
        braintreeViewModel.setNonce(paymentMethodNonce)
    }

    /** Null until the payment service has told whether cards are on file. */
    fun hasSavedCards(): Boolean? = savedCards

    fun showPlanSelection() {
        showStep(R.id.purchaseKCPlanDestination)
        continueButton.visibility = View.VISIBLE
    }

    /** The address a device is shipped to; Continue submits it. */
    private fun showShipping() {
        showStep(R.id.shippingInformationDestination)
        continueButton.visibility = View.VISIBLE
    }

    /** Goes on from the plan, or from the confirmed shipping address, to the payment information. */
    fun navigateToUpgrade() {
        showStep(R.id.kcPaymentInformationDestination)
        continueButton.visibility = View.VISIBLE
    }

    /** Goes on from the payment information to the order review, or to the confirmation of a renewal. */
    fun navigateToRenew() {
        showStep(if (viewModel.isRenew()) R.id.kcPaymentConfirmationDestination else R.id.reviewOrderDestination)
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
        findViewById<View>(R.id.order_result_container).visibility = View.VISIBLE
        supportFragmentManager.beginTransaction()
            .replace(R.id.order_result_container, PurchaseSuccessFragment())
            .commit()
    }

    fun showWelcomeAndFinish() {
        setResult(RESULT_OK)
        finish()
    }

    private fun showStep(destination: Int) {
        continueButton.visibility = View.GONE
        backButton.visibility = View.GONE
        navController.navigate(destination)
    }
}
