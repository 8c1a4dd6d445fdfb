package com.evdabex.aliveecg.kardiav2.ui.care.purchase

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.PaymentMethodClient
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.kardiav2.viewmodel.PurchaseKCPlanViewModel
import com.evdabex.aliveecg.payments.BraintreeViewModel
import payments.PurchaseSuccessFragment

/**
 * Hosts the plan purchase that UpSellNavigator.startPurchase opens: the plan list first, then the
 * shipping address when a device comes with the plan, then the order review that pays, and the
 * order result over it all. The "request_renew_code" and "request_upgrade" extras go to the shared
 * PurchaseKCPlanViewModel.
 */
class PurchaseKCActivity : HiltPurchaseActivity() {
    private val viewModel: PurchaseKCPlanViewModel by viewModels()
    private val braintreeViewModel: BraintreeViewModel by viewModels()
    private var savedCards: Boolean? = null
    private lateinit var continueButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_kc)
        handleEdgeToEdgeContent(findViewById(R.id.purchaseRoot))
        viewModel.setRenew(intent.getBooleanExtra("request_renew_code", false))
        viewModel.setUpgrade(intent.getBooleanExtra("request_upgrade", false))

        continueButton = findViewById(R.id.purchaseContinueButton)
        continueButton.setOnClickListener {
            if (viewModel.isDeviceBundleSelected()) showStep(ShippingInformationFragment()) else navigateToUpgrade()
        }
        // The cards on file are asked for once the payment service's client token is known.
        braintreeViewModel.getClientToken().observe(this) { token ->
            PaymentMethodClient(BraintreeClient(this, token)).getPaymentMethodNonces(true) { nonces, _ ->
                savedCards = !nonces.isNullOrEmpty()
            }
        }
        if (savedInstanceState == null) {
            showPlanSelection()
        }
    }

    /** Null until the payment service has told whether cards are on file. */
    fun hasSavedCards(): Boolean? = savedCards

    fun showPlanSelection() {
        showStep(PurchaseKCPlanFragment())
        continueButton.visibility = View.VISIBLE
    }

    /** Goes on from the plan, or from the confirmed shipping address, to the order review. */
    fun navigateToUpgrade() = showStep(ReviewOrderFragment())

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
        supportFragmentManager.beginTransaction()
            .replace(R.id.purchase_fragment_container, fragment)
            .commit()
    }
}
