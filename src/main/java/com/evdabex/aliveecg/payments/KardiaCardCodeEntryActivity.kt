/*
 * Runs a code-redemption flow inside one fragment container. It opens on the code entry screen,
 * and when the view model reports the step complete, the activity sends the user to address entry,
 * to a purchase screen, or straight to redeeming the last code. The address and purchase fragments
 * report back through listener callbacks, which carry the same routing forward. Each routing step
 * reads the view model's current code information and last code. Redemption results from the
 * status LiveData drive the progress, success, network-error and invalid-code dialogs.
 */
package com.evdabex.aliveecg.payments

import android.content.Intent
import android.os.Bundle
import android.view.View
import analytics.LoadState
import app.dialog.AlertDialogFragment
import styles.AlertIconStyle
import app.dialog2.AppDialogs
import app.dialog2.ProgressDialog2
import logging.Logger2
import app.ui.binding2.FragmentHostBinding8
import app.util2.ClickListener
import codeentry.CodeRedeemFragment
import payments.KardiaCardCodeEntryFragment
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.evdabex.aliveecg.AddressFragment
import com.evdabex.aliveecg.BaseActivity
import app.attrs.StringIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.viewmodel.ProfileViewModel
import com.evdabex.onboarding.EkgDeviceOnboardingActivity
import com.braintreepayments.api.PaymentMethodNonce

class KardiaCardCodeEntryActivity : BaseActivity(), AddressFragment.AddressListener, PurchaseConnectionFragment.PurchaseListener {

    /**
     * Obtained through viewModels(), so the instance is scoped to this activity and survives
     * configuration changes.
     */
    private val viewModel: KardiaCardCodeEntryViewModel by viewModels<KardiaCardCodeEntryViewModel>()
    /**
     * These four constants are only compared inside showFragment; any other value passed there
     * does nothing.
     */
    private val infoFragmentType = 1
    private val paymentFragmentType = 2
    private val addressFragmentType = 3
    private val purchaseFragmentType = 4
    /**
     * Set only in startPurchaseFlow, and only when pricing data is present, so it stays null until
     * then.
     */
    private var productId: String?=null
    private lateinit var binding: FragmentHostBinding8

    /**
     * The info and payment types replace the container's content without a back stack entry. The
     * address type opens a dialog over the current screen. The purchase type hands off to
     * startPurchaseFlow.
     */
    private fun showFragment(fragType: Int) {
        if (fragType == infoFragmentType) {
            val frag=KardiaCardCodeEntryFragment()
            supportFragmentManager.beginTransaction().apply {
                replace(
                    binding.fragmentContainer.id,
                    frag
                )
            }.commit()
        }
        else if (fragType == paymentFragmentType) {
            val frag= CodeRedeemFragment()
            supportFragmentManager.beginTransaction().apply {
                replace(
                    binding.fragmentContainer.id,
                    frag
                )
            }.commit()
        }
        else if (fragType == addressFragmentType) {
            // Shown as a dialog, so the code entry screen stays underneath; the result comes back
            // through onAddressSaved.
            val frag=AddressFragment()
            frag.show(supportFragmentManager, "address entry")
        }
        else if (fragType == purchaseFragmentType) {

            // The purchase screen appears only if code information has loaded; otherwise nothing
            // changes.
            startPurchaseFlow()

        }
    }

    /**
     * Only the positive button leads anywhere, back to code entry; negative, neutral and back do
     * nothing.
     */
    private fun showInvalidCodeDialog() {
        val dialogFragment = AlertDialogFragment(
            activity = this,
            icon = AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
            title = getString(StringResources.invalidCodeTitle),
            message = getString(StringResources.invalidCodeMessage),
            positiveButtonStyle = AlertIconStyle.alertIcon,
            positiveButtonTextStyle = StringIds.dialogButton,
            positiveButtonText = getString(StringResources.invalidCodeButton),
            listener = object : AlertDialogFragment.AlertDialogListener() {
                override fun onPositive(view: View) {
                    // Positive button on invalid code dialog: show the code entry fragment again
                    showFragment(infoFragmentType)
                }

                override fun onNegative(view: View) {
                }

                override fun onBackPressed() {
                }

                override fun onNeutral(view: View) {
                }


            }
        )
        dialogFragment.show(supportFragmentManager, "InvalidCodeDialog")
    }

    private fun showProgressDialog() {
        // Skips showing the dialog once the activity is finishing, for example after an action on
        // the success dialog.
        if (!isFinishing) {
            val mb = getString(StringResources.progressMessage)
            // The tag must match the one in dismissProgressDialog, or the dialog cannot be found
            // to close it.
            ProgressDialog2.show(
                supportFragmentManager,
                mb,
                "ProgressDialog",
                false
            )

        }

    }
    private fun showSuccessDialog() {
        val dialogFragment = AlertDialogFragment(
            activity = this,
            style = AlertDialogFragment.ErrorDialogStyle.STANDARD,
            icon = AlertDialogFragment.ErrorDialogIcon.CHECKMARK_BLACK,
            title = getString(StringResources.successTitle),
            message = getString(StringResources.successMessage),
            messageGravity = 17,
            positiveButtonStyle = AlertIconStyle.alertIcon,
            positiveButtonTextStyle = StringIds.dialogButton,
            positiveButtonText = getString(StringResources.successButton),
            negativeButtonText = "",
            neutralButtonText = "",
            listener = object : AlertDialogFragment.AlertDialogListener() {
                override fun onPositive(view: View) {
                    // Any action on the success dialog finishes the activity
                    finish()
                }

                override fun onNegative(view: View) {
                    finish()
                }

                override fun onBackPressed() {
                    finish()
                }

                override fun onNeutral(view: View) {
                    finish()
                }


            }
        )
        dialogFragment.show(supportFragmentManager, "Success Confirm")
    }

    private fun startPurchaseFlow() {
        // This is the LiveData's current value, so it is null when the code information has not
        // loaded.
        val pricing=viewModel.getCodeInformation().value?.data
        if (pricing != null) {
            productId=pricing.price.productID
            val currencyAmount=pricing.price.amount
            val currencyType=pricing.price.currency
            val productTitle=pricing.price.productTitle
            val productSubtitle=pricing.price.productSubtitle
            Logger2.debug("startPurchaseFlow() Got pricing info: Currency Amt: " + currencyAmount + " Product ID " + productId + " Currency Type " + currencyType)
            val frag=PurchaseConnectionFragment.newInstance(productId,currencyType,currencyAmount,viewModel.getLastCode(),productTitle,productSubtitle)
            supportFragmentManager.beginTransaction().apply {
                replace(
                    binding.fragmentContainer.id,
                    frag
                )
                setCustomAnimations(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out,
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
                // Adding to the back stack lets back return from the purchase screen to the screen
                // before it.
                addToBackStack("purchase")
            }.commit()
        }
    }

    private fun dismissProgressDialog() {
        ProgressDialog2.dismiss(supportFragmentManager, "ProgressDialog")
    }

    /**
     * Called each time a redemption starts. Every emission first dismisses the progress dialog, so
     * a LOADING update dismisses it and then shows it again.
     */
    private fun observeRedeemStatus() {
        viewModel.getKProStatus().observe(this, Observer { res ->
            dismissProgressDialog()
            when (res.status) {
                LoadState.SUCCESS -> {
                    showSuccessDialog()
                    // After a successful redemption, the activity's ProfileViewModel is asked to
                    // fetch the user profile again.
                    val model = ViewModelProvider(this).get(ProfileViewModel::class.java)
                    model.fetchUserProfile()
                }
                LoadState.LOADING -> showProgressDialog()
                LoadState.ERROR -> {
                    // Only the exact message "NO_INTERNET" leads to the network error dialog;
                    // every other error message is treated as an invalid code.
                    if (res.message == "NO_INTERNET") {
                        AppDialogs.showNetworkError(
                            this@KardiaCardCodeEntryActivity
                        )
                    } else {
                        showInvalidCodeDialog()
                    }
                }
                else -> {
                    Logger2.debug("Invalid KProCodeRedeem status")
                }
            }
        })
    }

    /**
     * Called once from onCreate. It registers both flow observers with the activity's lifecycle.
     */
    private fun observeFlowState() {
        viewModel.getKProRedeemFlow().observe(this,
            Observer { key ->
                if (key) {
                    showFragment(paymentFragmentType)
                }
            })
        // Route to address entry, payment, or direct redemption depending on what the code requires
        viewModel.getCompleted().observe(this,
            Observer {
                val pricing=viewModel.getCodeInformation().value?.data
                val addressRequired=pricing?.addressRequired
                // A null flag, including the case where no pricing data exists, counts as address
                // not required.
                if (addressRequired !=null && addressRequired == true) {
                    showFragment(addressFragmentType)
                }
                else {
                    val paymentRequired=viewModel.getCodeInformation().value?.data?.paymentRequired
                    if (paymentRequired !=null && paymentRequired == true) {
                        showFragment(purchaseFragmentType)
                    }

                    else {
                        // Example: with addressRequired=false and paymentRequired=false, the
                        // payment fragment is shown, the status observer is attached, and the last
                        // code is redeemed with a null nonce and a null product ID. If getLastCode
                        // returns null, no redemption starts.
                        showFragment(paymentFragmentType)
                        observeRedeemStatus()
                        viewModel.getLastCode()?.apply {
                            viewModel.redeemKardiaProCode(this, null, null)
                        }
                    }
                }
            })
    }

    private fun setupClickListeners() {
        // Starts device onboarding and finishes this activity, so back does not return to code
        // entry.
        binding.actionButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                // take the user to the device onboarding flow.
                val intent = Intent(v.context, EkgDeviceOnboardingActivity::class.java)
                startActivity(intent)
                finish()

            }
        })
        binding.imageView.setOnClickListener(
            object : ClickListener() {
                override fun doClick(v: View) {
                    finish()
                }
            }
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding=FragmentHostBinding8.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)
        setupClickListeners()
        // Runs on every onCreate, so the flow always starts at the code entry screen.
        showFragment(infoFragmentType)
        // Observers are registered after the first screen is placed, so routing updates act on an
        // existing container.
        observeFlowState()
    }

    /**
     * Called by the purchase fragment with the payment nonce. The nonce string, or null, and the
     * product ID from the code information go into the redemption request together with the last
     * code.
     */
    override fun onPaymentNonce(
        fragPurchaseConnectionFragment: PurchaseConnectionFragment?,
        nonce: PaymentMethodNonce?
    ) {
        showFragment(paymentFragmentType)
        observeRedeemStatus()
        viewModel.getLastCode()?.apply {
            viewModel.redeemKardiaProCode(this,nonce?.string,viewModel.getCodeInformation().value?.data?.price?.productID)
        }
    }

    /**
     * Any payment error closes the activity without showing a dialog.
     */
    override fun onPaymentError(fragPurchaseConnectionFragment: PurchaseConnectionFragment?, error: Exception?) {
        finish()
    }

    /**
     * Continues with the same payment-or-redeem choice as the completion observer, but without the
     * address check. A null or false paymentRequired leads to direct redemption.
     */
    override fun onAddressSaved(caller: AddressFragment, address: UserProfile.MailingAddress?) {
        val pricing=viewModel.getCodeInformation().value?.data
        val paymentRequired=pricing?.paymentRequired
        if (paymentRequired !=null && paymentRequired == true) {
            showFragment(purchaseFragmentType)
        }

        else {
            showFragment(paymentFragmentType)
            observeRedeemStatus()
            viewModel.getLastCode()?.apply {
                viewModel.redeemKardiaProCode(this, null, null)
            }
        }
    }

}
