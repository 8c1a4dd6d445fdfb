/*
 * Runs a multi-step clinician review purchase flow inside a navigation host, with a header panel
 * that shows step progress and back and next buttons. The companion launchers put an ECG record,
 * or a steth recording plus a purchase item name, into the intent. onCreate passes the purchase
 * item to ClinicianReviewViewModel, and the other methods read the intent again as they need it. A
 * destination listener, registered in onStart and removed in onStop, redraws the header markers,
 * step text and button states for each step, while Next taps go to the view model of the current
 * step. The result methods set the activity result and lay a success fragment over the flow. The
 * compliance flag decides whether the flow counts three steps or four.
 */
package com.evdabex.aliveecg.kardiav2.ui.clinicianreview

import com.evdabex.telecommunication.ColorIds
import analytics.AnalyticsTracker
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import app.ui.binding2.MainFragmentBinding
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AttrIds
import com.evdabex.aliveecg.DialogStyles
import app.attrs.DrawableIds
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import app.attrs.ViewIds
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel
import com.evdabex.aliveecg.kardiav2.model.clinicianreview.ClinicianReviewPurchaseItem
import com.evdabex.aliveecg.kardiav2.ui.history.EventListFragment
import com.evdabex.aliveecg.kardiav2.viewmodel.ClinicianReviewViewModel
import com.evdabex.aliveecg.kardiav2.viewmodel.ConfirmOrderViewModel
import com.evdabex.aliveecg.kardiav2.viewmodel.PaymentInformationViewModel
import com.evdabex.aliveecg.payments.BraintreeViewModel
import com.evdabex.aliveecg.payments.PaymentMethodListFragment
import com.braintreepayments.api.PaymentMethodNonce
import com.evdabex.aliveecg.stethio.model.StethIORecordingEntity
import com.evdabex.aliveecg.stethio.ui.StethIODetailsFragment
import logging.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import payments.OnboardingCodeDialog
import payments.TransactionSuccessFragment

class ClinicianReviewActivity : ClinicianReviewBaseActivity(), PaymentMethodListFragment.Listener {

    private lateinit var binding: MainFragmentBinding
    private lateinit var clinicianReviewViewModel: ClinicianReviewViewModel
    private val mainViewModel: MainActivityViewModel by viewModels()
    private var navController: NavController? = null
    /**
     * Kept in a field so the very same instance that onStart registers can be removed in onStop.
     */
    private val destinationListener = NavController.OnDestinationChangedListener { controller: NavController, destination: NavDestination, arguments: Bundle? ->
        handleDestinationChanged(controller, destination, arguments)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainFragmentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)
        clinicianReviewViewModel = ViewModelProvider(this)[ClinicianReviewViewModel::class.java]

        // The cast is nullable; if the container holds no NavHostFragment, navController stays
        // null and every navigation call below does nothing.
        val navHostFragment = supportFragmentManager.findFragmentById(binding.fragmentContainer.id) as NavHostFragment?
        navController = navHostFragment?.navController

        // Steps Tracker
        binding.headerPanel.markerFour.visibility = if (clinicianReviewViewModel.isComplianceEnabled()) View.VISIBLE else View.GONE

        // Buttons
        binding.headerPanel.labelThree.setOnClickListener {
            onNextClicked()
        }
        binding.headerPanel.labelTwo.setOnClickListener {
            // Back moves up the navigation graph rather than finishing the activity.
            navController?.navigateUp()
        }

        clinicianReviewViewModel.loadCompliance()

        // A null value is skipped; a true value opens the dialog, and showWelcomeDialog sets the
        // value back to false so a redelivered value does not open it twice.
        mainViewModel.showPromptA.observe(this) { showDialog: Boolean? ->
            if (showDialog != null) showWelcomeDialog(showDialog)
        }
        readPurchaseItemExtra()
    }

    override fun onStart() {
        super.onStart()
        // The activity-scoped BraintreeViewModel gets a client token refresh on every start, and
        // onPaymentMethodSelected later writes the nonce into this same instance.
        ViewModelProvider(this)[BraintreeViewModel::class.java].refreshClientToken()
        // NavController calls a newly added listener at once with the current destination, so the
        // header is redrawn on every start as well as on each later navigation.
        navController?.addOnDestinationChangedListener(destinationListener)
    }

    override fun onStop() {
        // Removed before super.onStop so that destination changes do not update the header while
        // the activity is stopped.
        navController?.removeOnDestinationChangedListener(destinationListener)
        super.onStop()
    }

    // region Passing Data to Activity
    fun readEcgRecordExtra(): EcgRecord? {
        // From API 33 the typed overload is used; older versions use the untyped call and a cast.
        // Both yield null when the "ecg" extra is absent.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getSerializableExtra("ecg", EcgRecord::class.java)
        } else {
            intent?.getSerializableExtra("ecg") as EcgRecord?
        }
    }

    private fun readStethRecordExtra(): StethIORecordingEntity? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getSerializableExtra("steth_record", StethIORecordingEntity::class.java)
        } else {
            intent?.getSerializableExtra("steth_record") as StethIORecordingEntity?
        }
    }

    /**
     * Does nothing unless the intent carries "key_cr_purchase_item"; the steth recording is stored
     * only when the resolved item is STETH_IO_CR_PURCHASE.
     */
    private fun readPurchaseItemExtra() {
        val intent = intent
        if (intent != null) {
            val itemName = intent.getStringExtra("key_cr_purchase_item")
            if (itemName != null) {
                clinicianReviewViewModel.setPurchaseItem(
                    ClinicianReviewPurchaseItem.getClinicianReviewPurchaseItem(itemName)
                )
                // The check reads the item back from the view model's flow and compares it by
                // identity with the constant.
                if (clinicianReviewViewModel.getPurchaseItemFlow()
                        .value === ClinicianReviewPurchaseItem.STETH_IO_CR_PURCHASE
                ) {
                    clinicianReviewViewModel.setStethRecord(readStethRecordExtra())
                }
            }
        }
    }
    // endregion

    // region Screen Flows
    private fun onNextClicked() {
        // The current destination picks the handler. Steps one and two both ask for the notice,
        // step three opens the payment dialog, confirm starts the progress, and on any other
        // destination a tap does nothing.
        val destinationId = navController?.currentDestination?.id

        if (destinationId == ViewIds.thirdStepDestination) {
            ViewModelProvider(this)[PaymentInformationViewModel::class.java].showDialog()
        } else if (destinationId == ViewIds.secondStepDestination) {
            clinicianReviewViewModel.showNotice()
        } else if (destinationId == ViewIds.firstStepDestination) {
            clinicianReviewViewModel.showNotice()
        } else if (destinationId == ViewIds.confirmDestination) {
            ViewModelProvider(this)[ConfirmOrderViewModel::class.java].showProgress()
        }
    }

    fun onPurchaseComplete() {
        // The same setting id 9 is fetched in showWelcomeDialog.
        if (UserProfile.load().isKardiaCare) {
            mainViewModel.subscribeNewUserSetting(9)
        }
        val checkmarkDrawable =
            ContextCompat.getDrawable(this, DrawableIds.successIcon)
        showSnackBarWithIcon(
            checkmarkDrawable, getString(StringResources.savedMessage),
            null
        )
    }

    fun returnEcgResult(updatedEcgRecord: EcgRecord) {
        // Set the result to return to activity where CR was launched
        val intent = Intent()
        // The result uses the same "ecg" key as the launch extra, so the caller reads the updated
        // record under the key it sent.
        intent.putExtra("ecg", updatedEcgRecord)
        setResult(RESULT_OK, intent)

        // Reveal reviews for ecg
        replaceContentFragment()
    }

    fun returnStethResult(updatedRecording: StethIORecordingEntity?) {
        // A null recording leaves the result unset, but the success fragment is still shown. The
        // result key "steth_io" differs from the launch key "steth_record".
        if (updatedRecording != null) {
            // Set the result to return to activity where CR was launched
            val intent = Intent()
            intent.putExtra("steth_io", updatedRecording)
            setResult(RESULT_OK, intent)
        }

        // Reveal reviews for ecg
        replaceContentFragment()
    }
    // endregion

    // region Bottom bar
    fun updateBottomBarState(
        nextButtonState: Int,
        backButtonEnabled: Boolean,
        nextButtonEnabled: Boolean
    ) {
        val nextDrawable =
            ContextCompat.getDrawable(AliveECGApp.getAppContext(), DrawableIds.nextArrow)
        // Converts dp to pixels and rounds by adding 0.5 before truncating. With density 2.0, 16 *
        // 2 + 0.5 = 32.5 becomes 32 and 8 * 2 + 0.5 = 16.5 becomes 16.
        val scale = resources.displayMetrics.density
        val rightPadding = (16 * scale + 0.5f).toInt()
        val leftPadding = (8 * scale + 0.5f).toInt()

        when {
            // State 0 shows the continue label with an arrow at the end edge. Start padding gets
            // the 16dp value and end padding the 8dp value.
            nextButtonState == 0 -> {
                binding.headerPanel.labelThree.setText(StringResources.continueLabel)
                binding.headerPanel.labelThree.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    nextDrawable,
                    null
                )
                binding.headerPanel.labelThree.setPaddingRelative(
                    rightPadding,
                    0,
                    leftPadding,
                    0
                )
            }

            // States 1 and 2 draw the same way: the next label, no arrow, and 8dp on both sides.
            nextButtonState == 1 -> {
                binding.headerPanel.labelThree.setText(StringResources.nextLabel)
                binding.headerPanel.labelThree.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null
                )
                binding.headerPanel.labelThree.setPaddingRelative(
                    leftPadding,
                    0,
                    leftPadding,
                    0
                )
            }

            nextButtonState == 2 -> {
                binding.headerPanel.labelThree.setText(StringResources.nextLabel)
                binding.headerPanel.labelThree.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null
                )
                binding.headerPanel.labelThree.setPaddingRelative(
                    leftPadding,
                    0,
                    leftPadding,
                    0
                )
            }

            else -> {
                // Any other state hides both buttons; the enabled and color updates below still
                // run on the hidden views.
                binding.headerPanel.labelTwo.visibility = View.GONE
                binding.headerPanel.labelThree.visibility = View.GONE
            }
        }

        // The enabled flag drives both the touch state and the text color, so a disabled button
        // also looks disabled.
        if (nextButtonEnabled) {
            binding.headerPanel.labelThree.isEnabled = true
            binding.headerPanel.labelThree.setTextColor(
                getColor(DialogStyles.enabledNextTextColor)
            )
        } else {
            binding.headerPanel.labelThree.isEnabled = false
            binding.headerPanel.labelThree.setTextColor(getColor(ColorIds.disabledTextColor))
        }

        if (backButtonEnabled) {
            binding.headerPanel.labelTwo.isEnabled = true
            binding.headerPanel.labelTwo.setTextColor(
                getColor(DialogStyles.enabledTextColor)
            )
        } else {
            binding.headerPanel.labelTwo.isEnabled = false
            binding.headerPanel.labelTwo.setTextColor(getColor(ColorIds.disabledTextColor))
        }
    }
    // endregion

    // region Difference Screen Visibility
    fun navigateToConsent() {
        // Consent can be reached only from step one; from any other destination the call is logged
        // and ignored. A null controller is ignored without a log.
        if (navController != null) {
            val sourceDestinationId = navController!!.currentDestination?.id
            if (sourceDestinationId == ViewIds.firstStepDestination) {
                navController?.navigate(ViewIds.consentDestination)
            } else {
                Logger2.instance.log("navigateToConsent(): Invalid source destination")
            }
        }
    }

    fun navigateToPurchaseOverread() {
        if (navController != null) {
            val sourceDestinationId = navController!!.currentDestination?.id

            // Purchase overread is allowed from steps one, two and three, but not from confirm.
            if (sourceDestinationId == ViewIds.firstStepDestination
                || sourceDestinationId == ViewIds.thirdStepDestination
                || sourceDestinationId == ViewIds.secondStepDestination
            ) {
                navController?.navigate(ViewIds.purchaseOverreadDestination)
            } else {
                Logger2.instance.log("navigateToPurchaseOverread(): Invalid source destination")
            }
        }
    }

    fun navigateToRedeemCredit() {
        if (navController != null) {
            val sourceDestinationId = navController!!.currentDestination?.id

            // Redeem credit is allowed only from steps one and two.
            if (sourceDestinationId == ViewIds.firstStepDestination
                || sourceDestinationId == ViewIds.secondStepDestination
            ) {
                navController?.navigate(ViewIds.redeemCreditDestination)
            } else {
                Logger2.instance.log("navigateToRedeemCredit(): Invalid source destination")
            }
        }
    }

    /** A saved card picked from the payment step's list becomes the payment of this review. */
    override fun onPaymentMethodSelected(d: PaymentMethodListFragment, paymentMethodNonce: PaymentMethodNonce) {
        // ViewModelProvider(this) returns the activity-scoped instance, so the nonce lands in the
        // same BraintreeViewModel whose token onStart refreshes.
        ViewModelProvider(this)[BraintreeViewModel::class.java].setNonce(paymentMethodNonce)
    }

    /**
     * The success fragment is added on top of the content container, not swapped in, so the
     * navigation host stays underneath it.
     */
    private fun replaceContentFragment() {
        val checkoutFragment = TransactionSuccessFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(ViewIds.contentContainer, checkoutFragment)
        transaction.setCustomAnimations(AttrIds.enterAnimation, AttrIds.exitAnimation)
        transaction.commit()
    }

    private fun handleDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        // Each step sets the bottom bar, the "step x of y" text and the markers. With compliance,
        // the third step reads 3 of 4 with marker three visible; without it, the same step reads 2
        // of 3, marker three stays invisible and marker four is removed from layout.
        if (destination.id == ViewIds.firstStepDestination) {
            // Step one starts with both buttons disabled; updateBottomBarNavigationButtonState may
            // then enable Next after its async check.
            updateBottomBarState(0, false, false)

            if (clinicianReviewViewModel.isComplianceEnabled()) {
                binding.headerPanel.labelOne.text =
                    getString(StringResources.stepProgressFormat, 1, 4)
                binding.headerPanel.markerFour.visibility = View.INVISIBLE
            } else {
                binding.headerPanel.labelOne.text =
                    getString(StringResources.stepProgressFormat, 1, 3)
                binding.headerPanel.markerFour.visibility = View.GONE
            }

            binding.headerPanel.markerOne.visibility = View.VISIBLE
            binding.headerPanel.markerTwo.visibility = View.INVISIBLE
            binding.headerPanel.markerThree.visibility = View.INVISIBLE
            updateBottomBarNavigationButtonState()
        } else if (destination.id == ViewIds.secondStepDestination) {
            // Step two always shows 2 of 4 with back and next enabled, whatever the compliance
            // flag.
            updateBottomBarState(0, true, true)
            binding.headerPanel.labelOne.text = getString(StringResources.stepProgressFormat, 2, 4)
            binding.headerPanel.markerOne.visibility = View.VISIBLE
            binding.headerPanel.markerTwo.visibility = View.VISIBLE
            binding.headerPanel.markerThree.visibility = View.INVISIBLE
            binding.headerPanel.markerFour.visibility = View.INVISIBLE
        } else if (destination.id == ViewIds.thirdStepDestination) {
            updateBottomBarState(0, true, false)

            if (clinicianReviewViewModel.isComplianceEnabled()) {
                binding.headerPanel.labelOne.text =
                    getString(StringResources.stepProgressFormat, 3, 4)
                binding.headerPanel.markerThree.visibility = View.VISIBLE
                binding.headerPanel.markerFour.visibility = View.INVISIBLE
            } else {
                binding.headerPanel.labelOne.text =
                    getString(StringResources.stepProgressFormat, 2, 3)
                binding.headerPanel.markerThree.visibility = View.INVISIBLE
                binding.headerPanel.markerFour.visibility = View.GONE
            }

            binding.headerPanel.markerOne.visibility = View.VISIBLE
            binding.headerPanel.markerTwo.visibility = View.VISIBLE
        } else if (destination.id == ViewIds.confirmDestination) {
            // Confirm uses state 1, the plain next label without the arrow.
            updateBottomBarState(1, true, true)

            if (clinicianReviewViewModel.isComplianceEnabled()) {
                binding.headerPanel.labelOne.text =
                    getString(StringResources.stepProgressFormat, 4, 4)
                binding.headerPanel.markerThree.visibility = View.VISIBLE
                binding.headerPanel.markerFour.visibility = View.VISIBLE
            } else {
                binding.headerPanel.labelOne.text =
                    getString(StringResources.stepProgressFormat, 3, 3)
                binding.headerPanel.markerThree.visibility = View.VISIBLE
                binding.headerPanel.markerFour.visibility = View.GONE
            }

            binding.headerPanel.markerOne.visibility = View.VISIBLE
            binding.headerPanel.markerTwo.visibility = View.VISIBLE
        } else {
            // Any destination id outside the four steps passes a back press to the base class and
            // leaves the header untouched.
            super.onBackPressed()
            return
        }
    }

    fun updateBottomBarNavigationButtonState() {
        // The check runs off the main thread; the buttons are updated on the main thread
        lifecycleScope.launch(Dispatchers.IO) {
            // The purchase item and both records are read on the IO dispatcher before asking the
            // view model whether an order already exists.
            val CR_PURCHASE_ITEM =
                clinicianReviewViewModel.getPurchaseItemFlow().value
            val ecgRecord = readEcgRecordExtra()
            val stethIORecording = readStethRecordExtra()

            val forceShowPaywall = clinicianReviewViewModel.isOrderAlreadyDone(
                CR_PURCHASE_ITEM, ecgRecord, stethIORecording
            )

            // View updates must run on the main thread, and the destination is checked again there
            // because navigation may have moved on while the check ran.
            withContext(Dispatchers.Main) {
                // If the paywall is forced, Next stays disabled. Otherwise Next is enabled only
                // once an option is selected. A tap that went on to a later step meanwhile leaves
                // the panel to that step.
                if (navController?.currentDestination?.id != ViewIds.firstStepDestination) {
                    return@withContext
                } else if (forceShowPaywall) {
                    updateBottomBarState(0, false, false)
                } else {
                    updateBottomBarState(
                        0, false, clinicianReviewViewModel.getSelectedViewType() != null
                    )
                }
            }
        }
    }

    private fun showWelcomeDialog(showDialog: Boolean) {
        if (showDialog) {
            // The dialog is shown under the tag "WelcomeToKC" in the activity's fragment manager.
            OnboardingCodeDialog().show(supportFragmentManager, "WelcomeToKC")
            mainViewModel.showPromptA.setValue(false)
            // The flag is cleared first so the observer in onCreate does not show the dialog
            // again.
            mainViewModel.fetchSettingById(9)
        }
    }
    // endregion

    companion object {
        /**
         * Starts the flow with the ECG record under "ecg", so the caller's onActivityResult
         * receives the updated record under that key, and then records the source screen in
         * analytics.
         */
        fun startForResult(
            context: Activity,
            ecgRecord: EcgRecord,
            requestCode: Int,
            sourceScreen: String
        ) {
            val intent = Intent(context, ClinicianReviewActivity::class.java)
            intent.putExtra("ecg", ecgRecord)
            context.startActivityForResult(intent, requestCode)
            AnalyticsTracker.trackClinicianReviewScreenViewed(sourceScreen)
        }

        /**
         * Same as startForResult but expects no result back, so the RESULT_OK intent set by
         * returnEcgResult is not delivered.
         */
        fun start(context: Context, ecgRecord: EcgRecord, sourceScreen: String) {
            val intent = Intent(context, ClinicianReviewActivity::class.java)
            intent.putExtra("ecg", ecgRecord)
            context.startActivity(intent)
            AnalyticsTracker.trackClinicianReviewScreenViewed(sourceScreen)
        }

        fun startFromHistory(
            context: EventListFragment,
            ecgRecord: EcgRecord,
            requestCode: Int,
            sourceScreen: String
        ) {
            // The intent is built from the fragment's activity, but the fragment starts it, so the
            // result comes back to the fragment's own onActivityResult.
            val intent = Intent(context.activity, ClinicianReviewActivity::class.java)
            intent.putExtra("ecg", ecgRecord)
            context.startActivityForResult(intent, requestCode)
            AnalyticsTracker.trackClinicianReviewScreenViewed(sourceScreen)
        }

        fun startFromStethDetails(
            context: StethIODetailsFragment,
            clinicianReviewPurchaseItem: ClinicianReviewPurchaseItem,
            stethIORecordingEntity: StethIORecordingEntity
        ) {
            // The purchase item travels as its name string and readPurchaseItemExtra resolves it
            // back. The request code is fixed at 3, and unlike the other launchers this one
            // records no analytics event.
            val intent = Intent(context.activity, ClinicianReviewActivity::class.java)
            intent.putExtra(
                "key_cr_purchase_item",
                clinicianReviewPurchaseItem.itemName
            )
            intent.putExtra("steth_record", stethIORecordingEntity)
            context.startActivityForResult(intent, 3)
        }
    }
}
