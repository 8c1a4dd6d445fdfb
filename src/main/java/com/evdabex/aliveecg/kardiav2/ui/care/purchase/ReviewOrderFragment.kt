/*
 * Shows the order summary for a plan purchase (plan title, prices, renewal date, payment card and
 * address) and places the order when the confirm-order view model asks for it. State is shared
 * through three activity-scoped view models: the purchase view model supplies the product and plan
 * flags, the Braintree view model holds the chosen payment nonce, and the confirm-order view model
 * loads order details, places the order and emits errors. onCreateView registers every observer
 * and click listener before it asks for order details, so results that arrive after the load still
 * reach the screen. Placing an order shows a progress dialog. The dialog is dismissed either when
 * the order LiveData emits or when an error is shown.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.purchase

import app.dialog2.ProgressDialog2
import app.dialog2.AppDialogs
import app.ui.binding2.DetailScreenBinding
import format.DateFormatter
import orderdialog.CancelOrderDialog
import res.CommonColors
import app.util2.ClickListener
import ui.ScreenNavigator
import utils.AnalyticsLogger
import com.evdabex.telekardia.utils.AppUtils
import util.gone as hide
import util.visible as show
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppColors
import com.evdabex.aliveecg.AppIds
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.AppStrings
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.viewmodel.KCConfirmOrderViewModel
import com.evdabex.aliveecg.kardiav2.viewmodel.PurchaseKCPlanViewModel
import com.evdabex.aliveecg.payments.BraintreeViewModel
import com.evdabex.aliveecg.payments.PaymentMethodListFragment
import com.evdabex.commonresources.ui.CustomDialog
import com.evdabex.data.models.PlanStatus
import com.evdabex.data.models.Product
import com.braintreepayments.api.CardNonce
import com.braintreepayments.api.PaymentMethodNonce
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.joda.time.DateTime
import retrofit2.HttpException

/**
 * Acts as the PaymentMethodListFragment listener, so a card picked in that dialog becomes the
 * Braintree view model's nonce. The paymentNonce observer then redraws the card row.
 */
class ReviewOrderFragment : Fragment(), PaymentMethodListFragment.Listener {
    /**
     * Assigned in onCreateView. Any method that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: DetailScreenBinding

    /**
     * showProgress and dismissProgress use the same tag, so hiding finds the dialog that was shown
     * in childFragmentManager.
     */
    private val progressTag = "progress"
    /**
     * Serves three purposes: the tag the error dialog is shown under, the check for a dialog
     * already on screen, and the request key of the fragment-result listener that receives the
     * dialog's button choice.
     */
    private val brainTreeDialogTag = "brainTreeExceptionDialog"

    /**
     * The getter resolves the view model again on every access. Because the owner is the activity,
     * each call returns the same instance, and that instance is shared with the activity's other
     * fragments.
     */
    private val requireBraintreeViewModel: BraintreeViewModel
        get() = ViewModelProvider(requireActivity())[BraintreeViewModel::class.java]

    /**
     * Scoped to the activity like the Braintree view model, so the plan chosen on earlier screens
     * is visible here.
     */
    private fun requirePurchaseViewModel(): PurchaseKCPlanViewModel = ViewModelProvider(requireActivity())[PurchaseKCPlanViewModel::class.java]

    private fun requireConfirmOrderViewModel(): KCConfirmOrderViewModel = ViewModelProvider(requireActivity())[KCConfirmOrderViewModel::class.java]

    private fun dismissProgress() {
        ProgressDialog2.dismiss(childFragmentManager, progressTag)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = DetailScreenBinding.inflate(inflater, container, false)

        val root: View = binding.root

        setupClickListeners()

        // The change-plan button is shown when the plan can change or when this is a trial.
        // showProduct later hides it again for subscriptions.
        if (requirePurchaseViewModel().isRenew() || requirePurchaseViewModel().isTrial()) {
            binding.dateText.show()
        } else {
            binding.dateText.hide()
        }

        // The emitted list is ignored. Each change re-reads selectedProduct and redraws every
        // price field.
        requirePurchaseViewModel().getProductsLiveData().observe(viewLifecycleOwner) {
            showProduct(requirePurchaseViewModel().getSelectedProduct())
        }

        // Each new nonce updates the card row, whether it came from the card list dialog or was
        // set elsewhere.
        requireBraintreeViewModel.getNonce().observe(viewLifecycleOwner) { nonce: PaymentMethodNonce ->
            onPaymentNonceReceived(nonce)
        }
        // Only true starts an order. False emissions are ignored.
        requireConfirmOrderViewModel().loading.observe(viewLifecycleOwner) { b: Boolean ->
            if (b) startOrderIfReady()
        }

        // Errors are collected while the fragment is at least CREATED. Each one goes to showError,
        // which also dismisses any progress dialog.
        viewLifecycleOwner.lifecycleScope.launch {
            this@ReviewOrderFragment.repeatOnLifecycle(Lifecycle.State.CREATED) {
                requireConfirmOrderViewModel().errors.collectLatest { t: Throwable ->
                    showError(t)
                }
            }
        }
        // Called after the observers above are registered, so the details it loads are not missed.
        requireConfirmOrderViewModel().updateAddressText(requirePurchaseViewModel().getChosenAddress())

        binding.rowFiveText.visibility = if (requirePurchaseViewModel().isTrial()) View.VISIBLE else View.GONE

        AnalyticsLogger.logScreen(
            "Review Order screen",
            "View Review Order Screen",
            requirePurchaseViewModel().getSelectedProduct()
        )
        // The change-card button appears only for trials with saved cards. A null from
        // hasSavedCards counts as no saved cards. The cast requires the host to be
        // PurchaseKCActivity.
        if (requirePurchaseViewModel().isTrial()) {
            if ((activity as PurchaseKCActivity).hasSavedCards() == true) {
                binding.badgeText.visibility = View.VISIBLE
            } else {
                binding.badgeText.visibility = View.GONE
            }
        } else {
            binding.badgeText.visibility = View.GONE
        }

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null address hides the whole address section (see showAddress).
        requireConfirmOrderViewModel().addressText.observe(viewLifecycleOwner) { s: String? ->
            showAddress(
                s
            )
        }
    }

    /**
     * The analytics event is logged before the connectivity check, so it is recorded even when
     * offline. Offline, the method returns before onOrderStarted, and no progress dialog is shown.
     * The order is placed only when a nonce is present.
     */
    private fun startOrderIfReady() {
        AnalyticsLogger.logEvent("Review Order Saved", requirePurchaseViewModel().isTrial())
        if (!AliveECGApp.isNetworkValidated()) {
            AppDialogs.showNetworkError(this.activity)
            return
        }

        requireConfirmOrderViewModel().hideLoading()
        val string = getString(AppStrings.placing_order_message)
        showProgress(string)
        timber.log.Timber.d("startOrderIfReady() nonce is %s", requireBraintreeViewModel.getNonce().value)
        val paymentMethodNonce = requireBraintreeViewModel.getNonce().value
        if (paymentMethodNonce != null) {
            timber.log.Timber.d("startOrderIfReady() placing order")
            val kcPurchaseTarget = requirePurchaseViewModel().getSelectedProductId()
            // Order info and the subscription flag go into the confirm-order view model first,
            // because placeOrder itself only receives the nonce.
            requireConfirmOrderViewModel().setOrderDetails(kcPurchaseTarget, requirePurchaseViewModel().isDeviceBundleSelected(), requirePurchaseViewModel().getChosenAddress())
            requireConfirmOrderViewModel().setNewPurchase(requirePurchaseViewModel().isUpgrade())
            val liveData = requireConfirmOrderViewModel().placeOrder(paymentMethodNonce)
            // Any emission, null included, is treated as completion.
            liveData.observe(viewLifecycleOwner) { x: PlanStatus? ->
                onPurchaseComplete()
            }
        }
    }

    private fun onPaymentNonceReceived(nonce: PaymentMethodNonce) {
        timber.log.Timber.d("onPaymentNonce: $nonce")
        // The cast assumes every nonce is a CardNonce. Any other PaymentMethodNonce subtype throws
        // ClassCastException here.
        val cardNonce = nonce as CardNonce
        binding.sectionBinding.labelOne.text = getString(AppStrings.card_summary_format, cardNonce.cardType, cardNonce.lastTwo)
        // The icon is chosen by AppUtils.getCardType from the same value passed first into the
        // label format.
        binding.sectionBinding.iconOne.setImageResource(AppUtils.getCardType(cardNonce.cardType).frontResource)
        binding.sectionBinding.labelTwo.visibility = if (cardNonce.isDefault) View.VISIBLE else View.GONE

        // Once a card is present, the empty-state title and hint are removed.
        binding.sectionBinding.iconTwo.visibility = View.GONE
        binding.sectionBinding.dividerView.visibility = View.GONE
    }

    /**
     * Dismisses progress, then opens the order-complete screen only when order_result_container
     * holds no fragment, so repeated emissions do not stack result screens. It then builds an
     * Intent with the account-status action string and hands it on with the context.
     */
    private fun onPurchaseComplete() {
        timber.log.Timber.d("purchaseComplete")
        dismissProgress()

        val purchaseActivity = requireActivity() as PurchaseKCActivity
        val fragmentManager = purchaseActivity.supportFragmentManager
        val fragment = fragmentManager.findFragmentById(AppIds.order_result_container)
        if (fragment == null) {
            purchaseActivity.showOrderComplete()
        }

        val intentFilter = Intent("ACCOUNT_STATUS_UPDATED_RECEIVER")
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intentFilter)
    }

    /**
     * Shows or hides all four address views together, so the section never shows partly.
     */
    private fun showAddress(address: String?) {
        if (address == null) {
            binding.statusText.hide()
            binding.footerText.hide()
            binding.notesText.hide()
            binding.photoImage.hide()
        } else {
            binding.statusText.show()
            binding.footerText.show()
            binding.notesText.show()
            binding.photoImage.show()
            binding.footerText.text = address
        }
    }

    /**
     * An HttpException is mapped by toPurchaseErrorKind to a PurchaseErrorKind. RetryableError has
     * its own action text and DuplicateError its own title. Third to Fifth share the title and
     * action and differ only in the message. A null mapping, or any non-HTTP error, shows the generic error. Progress is
     * dismissed on every path.
     */
    private fun showError(err: Throwable) {
        timber.log.Timber.e(err, "Error on KCPaymentConfirmationFragment")
        // attempt to parse a server error, default to generic error if unsuccessful
        if (err is HttpException) {
            val errorType = requireConfirmOrderViewModel().toPurchaseErrorKind(err)
            if (errorType != null) {
                val resources = this.resources
                if (errorType == KCConfirmOrderViewModel.PurchaseErrorKind.RetryableError) {
                    val errorTitle: String = resources.getString(AppStrings.order_error_title)
                    val errorDescription: String = resources.getString(AppStrings.order_error_message_first)
                    val positiveBtnText: String = resources.getString(AppStrings.order_error_action_first)
                    showBrainTreeError(errorTitle, errorDescription, positiveBtnText)
                } else if (errorType == KCConfirmOrderViewModel.PurchaseErrorKind.DuplicateError) {
                    val errorTitle: String = resources.getString(AppStrings.order_error_title_second)
                    val errorDescription: String = resources.getString(AppStrings.order_error_message_second)
                    val positiveBtnText: String = resources.getString(AppStrings.order_error_action)
                    showBrainTreeError(errorTitle, errorDescription, positiveBtnText)
                } else if (errorType == KCConfirmOrderViewModel.ErrorType.Third) {
                    val errorTitle: String = resources.getString(AppStrings.order_error_title)
                    val errorDescription: String = resources.getString(AppStrings.order_error_message_third)
                    val positiveBtnText: String = resources.getString(AppStrings.order_error_action)
                    showBrainTreeError(errorTitle, errorDescription, positiveBtnText)
                } else if (errorType == KCConfirmOrderViewModel.ErrorType.Fourth) {
                    val errorTitle: String = resources.getString(AppStrings.order_error_title)
                    val errorDescription: String = resources.getString(AppStrings.order_error_message_fourth)
                    val positiveBtnText: String = resources.getString(AppStrings.order_error_action)
                    showBrainTreeError(errorTitle, errorDescription, positiveBtnText)
                } else if (errorType == KCConfirmOrderViewModel.ErrorType.Fifth) {
                    val errorTitle: String = resources.getString(AppStrings.order_error_title)
                    val errorDescription: String = resources.getString(AppStrings.order_error_message_fifth)
                    val positiveBtnText: String = resources.getString(AppStrings.order_error_action)
                    showBrainTreeError(errorTitle, errorDescription, positiveBtnText)
                }
            } else {
                AppDialogs.showGenericError(this.requireActivity())
            }
        } else {
            AppDialogs.showGenericError(this.requireActivity())
        }
        dismissProgress()
    }

    private fun setupClickListeners() {
        // In a trial, the user returns to plan selection within the activity. Otherwise home opens
        // and the purchase activity finishes.
        binding.dateText.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                if (requirePurchaseViewModel().isTrial()) {
                    (requireActivity() as PurchaseKCActivity).showPlanSelection()
                } else {
                    ScreenNavigator.openHome(requireContext())
                    requireActivity().finish()
                }
            }
        })

        binding.badgeText.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                // The card list opens only when the Braintree view model already has a card id.
                // Without one, the tap does nothing.
                val cardID = requireBraintreeViewModel.getClientToken().value
                if (cardID != null) {
                    PaymentMethodListFragment.newInstance(cardID, this@ReviewOrderFragment, 9911).show(parentFragmentManager, "card_list")
                }
            }
        })

        // Registered on childFragmentManager under brainTreeDialogTag, the same manager and tag
        // showBrainTreeError uses, so the error dialog's result arrives here. Only the positive
        // button triggers navigation.
        childFragmentManager.setFragmentResultListener(
        brainTreeDialogTag,
        this
        ) { requestKey: String, result: Bundle ->
        val selectedButton = result.getInt("SelectedButton")
        if (selectedButton == DialogInterface.BUTTON_POSITIVE) {
            findNavController()
                .popBackStack()
        }
        }

        // Created on the first cancel tap and reused on later taps for the life of this listener.
        val cancelDialog by lazy {
            CancelOrderDialog()
        }
        binding.captionText.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                // Yes logs the cancel event with the trial flag and finishes the activity. No
                // leaves the screen as it is.
                cancelDialog.show(
                    requireActivity(),
                    {
                        timber.log.Timber.d("onYesClicked")
                        AnalyticsLogger.logEvent(
                            "Review Order Cancelled",
                            requirePurchaseViewModel().isTrial()
                        )
                        requireActivity().finish()
                    },
                    {
                        timber.log.Timber.d("onNoClicked")
                    },
                    resources.getString(AppStrings.cancel_order_title),
                    resources.getString(AppStrings.cancel_order_message),
                    resources.getString(AppStrings.cancel_order_yes),
                    resources.getString(AppStrings.cancel_order_no),
                    AppColors.cancel_dialog_color
                )
            }
        })
    }

    /**
     * frag and navigate are not used. Only the nonce is stored, and the paymentNonce observer then
     * updates the card row.
     */
    override fun onPaymentMethodSelected(
        frag: PaymentMethodListFragment,
        nonce: PaymentMethodNonce
    ) {
        onPaymentMethodSelected(frag, nonce, false)
    }

    fun onPaymentMethodSelected(frag: PaymentMethodListFragment?, nonce: PaymentMethodNonce, navigate: Boolean) {
        requireBraintreeViewModel.setNonce(nonce)
    }

    private fun showProgress(message: String) {
        ProgressDialog2.show(childFragmentManager, message, progressTag)
    }


    /**
     * If the product is neither a subscription nor a trial, the renewal notice is left as the
     * layout set it. In the trial branch, the renewal date is today plus one year and one day.
     * Annual and monthly products use different notice strings, and any other product hides the
     * notice.
     */
    private fun showProduct(product: Product?) {
        val priceFormatHelper = CarePurchase

        binding.rowThreeText.text = priceFormatHelper.getPlanTitle(product)
        binding.rowTwoText.text = priceFormatHelper.getActionText(
            product, requirePurchaseViewModel().isSameAsSelected(),
            requirePurchaseViewModel().getAnnualPriceText()
        )

        val isSubscription = requirePurchaseViewModel().isUpgrade()
        when {
            isSubscription -> {
                binding.dateText.visibility = View.GONE
                val planStatus = requirePurchaseViewModel().getPlanStatus()
                requireConfirmOrderViewModel().setPlanStatus(planStatus)
                // nextBillingDate is preferred. subscriptionEndsAt is used only when
                // nextBillingDate is null.
                val dt = planStatus?.nextBillingDate ?: planStatus?.subscriptionEndsAt
                val dateString = DateFormatter.forPattern("MMM d, yyyy").print(dt)
                // Subscriptions are priced from effectiveAmount, while the other branches use
                // amount.
                val price = product?.let {
                    it.currency?.let { currency ->
                        priceFormatHelper.formatSavingsNote(
                            currency,
                            requirePurchaseViewModel().getPrice(it)
                        )
                    }
                }
                binding.rowOneText.visibility = View.VISIBLE
                binding.rowOneText.text = getString(AppStrings.renewal_notice, price, dateString)
            }

            requirePurchaseViewModel().isTrial() -> {
                binding.rowOneText.visibility = View.VISIBLE
                val dt = DateTime.now()
                    .plusYears(1)
                    .plusDays(1)
                val dateString = DateFormatter.forPattern("MMM d, yyyy").print(dt)
                val price =
                    product?.amount?.let { product.currency?.let { currency -> priceFormatHelper.formatSavingsNote(currency, it.toFloat()) } }
                when (priceFormatHelper.findPaymentType(product?.productID)) {
                    CarePurchase.PaymentType.PAYMENT_ANNUAL -> {
                        binding.rowOneText.text = getString(AppStrings.renewal_notice, price, dateString)
                    }
                    CarePurchase.PaymentType.PAYMENT_MONTHLY -> {
                        binding.rowOneText.text = getString(AppStrings.renewal_notice_monthly, price, dateString)
                    }
                    else -> {
                        binding.rowOneText.visibility = View.GONE
                    }
                }
                binding.rowFiveText.text = getString(AppStrings.trial_note)
            }
        }

        // The country code must equal exactly "us" for this copy to show.
        binding.rowFourText.visibility = if (UserProfile.load().country == "us") View.VISIBLE else View.GONE

        binding.rowSixText.text = if (product != null) product.currency?.let { product.amount?.let { amount ->
            priceFormatHelper.formatSavingsNote(
                it, amount.toFloat()) } } else null

        // isFree decides whether the subscription note shows. The KCHT note is hidden here in both
        // branches, so the check below must run after this call to show it again.
        showSubscriptionViews(requirePurchaseViewModel().isDeviceBundleSelected(), product?.currency)

        if (product != null) {
            // Matches on the id prefix, so any product id that starts with the KCHT id shows the
            // note.
            if (product.productID?.startsWith(CarePurchase.PaymentType.PAYMENT_KCHT.id) == true) {
                binding.summaryText.visibility = View.VISIBLE
            }
        }

        // Starts as the list price. It is replaced by the discounted price when this is not a
        // trial, discounts are enabled and the product has a discountPrice. The asterisk goes only
        // into priceText. totalPrice receives the plain value at the end.
        var actualPrice =
            product?.currency?.let { product.amount?.let { amount -> priceFormatHelper.formatSavingsNote(it, amount.toFloat()) } }
        binding.valueText.text = actualPrice

        if (!requirePurchaseViewModel().isTrial() && AppPreferencesActivity.discountPromotionEligible) {
            if (product != null && product.discountPrice != null) {
                actualPrice =
                    product.currency?.let { product.discountPrice?.let { price -> priceFormatHelper.formatSavingsNote(it, price.toFloat()) } }
                binding.valueText.text = "$actualPrice*"
                binding.labelText.visibility = View.VISIBLE
                // Annual products show only the undiscounted price in the note. Other products
                // also state discountDuration.
                if (product.productID?.startsWith(CarePurchase.PaymentType.PAYMENT_ANNUAL.id) == true) {
                    val noPrice =
                        product.currency?.let { product.amount?.let { amount -> priceFormatHelper.formatSavingsNote(it, amount.toFloat()) } }
                    binding.labelText.text = getString(AppStrings.discount_note_annual, noPrice)
                } else {
                    val discountString = product.discountDuration.toString()
                    val noPrice =
                        product.currency?.let { product.amount?.let { amount -> priceFormatHelper.formatSavingsNote(it, amount.toFloat()) } }
                    binding.labelText.text = getString(AppStrings.discount_note_duration, discountString, noPrice)
                }
            }
        }
        binding.rowSixText.text = actualPrice
    }

    /**
     * The label and price views are hidden in both branches. The zero-price text is set only when
     * a currency is known, so a hidden price view may keep older text.
     */
    private fun showSubscriptionViews(show: Boolean, currency: String?): Unit {
        if (show) {
            binding.timeText.visibility = View.GONE
            binding.locationText.visibility = View.GONE
            binding.extraStatusText.visibility = View.VISIBLE
            if (currency != null) {
                binding.locationText.text = CarePurchase.formatSavingsNote(currency, 0f)
            }
            binding.summaryText.visibility = View.GONE
        } else {
            binding.timeText.visibility = View.GONE
            binding.locationText.visibility = View.GONE
            binding.extraStatusText.visibility = View.GONE
            binding.summaryText.visibility = View.GONE
        }
    }

    /**
     * Shows only a positive button, with no negative or neutral button. The chosen button comes
     * back through the fragment-result listener registered in setupClickListeners.
     */
    private fun showBrainTreeError(
        errorTitle: String,
        errorDescription: String,
        positiveBtnText: String
    ): Unit {
        val fragmentManager = childFragmentManager
        // Looks the dialog up by tag so that repeated errors do not stack several dialogs. While
        // one is showing, later errors are only passed to the call in the else branch.
        val dialog = fragmentManager.findFragmentByTag(brainTreeDialogTag)
        if (dialog == null) {
            val args = CustomDialog.CustomDialogArgs(
                CustomDialog.ModalType.STANDARD,
                CustomDialog.IconType.TRIANGLE_BANG_BLACK,
                errorTitle,
                errorDescription,
                Gravity.START,
                CommonColors.dialog_accent,
                positiveText = positiveBtnText
            )
            val dialog = CustomDialog()
            val bundle = Bundle()
            bundle.putParcelable("CustomDialogArgs", args)
            dialog.arguments = bundle
            dialog.show(childFragmentManager, brainTreeDialogTag)
        } else {
            timber.log.Timber.d("BrainTreeExceptionDialog is already shown")
        }
    }
}

/** A new plan bought from the plan list, as opposed to a renewal or an upgrade. */
private fun PurchaseKCPlanViewModel.isTrial() = !isRenew() && !isUpgrade()
