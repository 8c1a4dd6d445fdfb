/*
 * Shows the confirmation screen for a care plan purchase and places the order from it. The screen
 * fills in the selected product's price rows, the shipping address and the card from the Braintree
 * nonce. Three activity-scoped view models are shared here: the purchase model holds the
 * selection, the Braintree model holds the nonce, and the confirm-order model drives loading,
 * errors, the address text and order placement. A true loading value runs startOrderIfReady, which
 * places the order; a result leads to onPurchaseComplete, and errors go to handleOrderError. A
 * progress dialog, found by tag, is shown while the order runs and dismissed on completion, on
 * error or when no nonce exists.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.purchase

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.viewmodel.KCConfirmOrderViewModel
import com.evdabex.aliveecg.kardiav2.viewmodel.PurchaseKCPlanViewModel
import com.evdabex.aliveecg.payments.BraintreeViewModel
import com.evdabex.commonresources.ui.CustomDialog
import com.evdabex.data.models.Product
import com.braintreepayments.api.CardNonce
import com.braintreepayments.api.PaymentMethodNonce
import retrofit2.HttpException
import app.ui.binding2.DetailScreenBinding
import app.util2.ClickListener
import app.util2.UpSellNavigator
import app.dialog2.AppDialogs
import app.dialog2.ProgressDialog2
import com.evdabex.telekardia.utils.AppUtils
import analytics.ViewUtils
import util.gone
import util.visible
import logging.Logger2
import format.DateFormatter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class KCPaymentConfirmationFragment : Fragment() {
  companion object {
    /**
     * Tags let show and dismiss reach the same child-fragment instance, and the exception tag lets
     * showErrorDialog detect a dialog already on screen.
     */
    private const val TAG_PROGRESS_DIALOG = "progress"
    private const val TAG_BRAINTREE_EXCEPTION_DIALOG = "brainTreeExceptionDialog"
  }
  
  /**
   * Assigned in onCreateView before any observer is registered, so every later callback can use
   * it.
   */
  private lateinit var binding: DetailScreenBinding
  /**
   * Binds a single product and price to the layout
   */
  private fun bindProduct(product: Product?) {
    val pricing = CarePurchase
    binding.rowThreeText.text = pricing.getPlanTitle(product)
    binding.rowTwoText.text = pricing.getActionText(product, purchaseViewModel.isSameAsSelected(),purchaseViewModel.getAnnualPriceText())
    
    // On an upgrade the date row is hidden and a next-billing line is shown instead. The billing
    // date falls back to subscriptionEndsAt when nextBillingDate is null. The plan status is also
    // handed to the confirm-order model.
    if(purchaseViewModel.isUpgrade()) {
      binding.dateText.visibility = View.GONE
      val status = purchaseViewModel.getPlanStatus()
      confirmOrderViewModel.setPlanStatus(status)
      val billingDate = status?.nextBillingDate ?: status?.subscriptionEndsAt
      val billingDateText = DateFormatter.ofPattern("MMM d, yyyy").print(billingDate)
      // The return@let null exits only the lambda, so priceText is null when the product, its
      // amount or its currency is null.
      val priceText = product?.let {
        val amount = it.amount ?: return@let null
        pricing.formatSavingsNote(it.currency ?: return@let null, amount.toFloat())
      }
      binding.rowOneText.visibility = View.VISIBLE
      binding.rowOneText.text = getString(R.string.upgrade_next_billing, priceText, billingDateText)
    }
    // The comparison is exact and case-sensitive, so only a stored country of "us" shows row four.
    val showTime = UserProfile.load().country=="us"
    binding.rowFourText.visibility = if(showTime) View.VISIBLE else View.GONE
    binding.rowSixText.text = product?.let {  pricing.formatSavingsNote(it.currency ?: return@let null, it.amount?.toFloat() ?: return@let null) }

    val isDeviceBundleOfferSelected = purchaseViewModel.isDeviceBundleSelected()
    updateTaxRow(isDeviceBundleOfferSelected, product?.currency )

    // This must stay after updateTaxRow, which always hides summaryText; placed earlier, the tax
    // update would hide the summary again.
    if(product?.productID?.contains(CarePurchase.PaymentType.PAYMENT_KCHT.id) == true) {
      binding.summaryText.visibility = View.VISIBLE
    }
    // Starts as the regular price. It is replaced by the discount price only when the promotion
    // flag is true and discountPrice is set. In that case the shown value gets a trailing asterisk
    // and the label explains the regular price.
    var valueText: String? = product?.let {  pricing.formatSavingsNote(it.currency ?: return@let null, it.amount?.toFloat() ?: return@let null ) }
    binding.valueText.text = valueText
    if (AppPreferencesActivity.discountPromotionEligible == true && product?.discountPrice != null) {
      valueText = product.discountPrice?.let { discountPrice -> product.currency?.let { pricing.formatSavingsNote(it, discountPrice.toFloat()) } }
      binding.valueText.text = "$valueText*"
      binding.labelText.visibility = View.VISIBLE
      // The annual plan's label carries only the regular price, while other plans also get
      // discountDuration as text.
      if (product.productID == CarePurchase.PaymentType.PAYMENT_ANNUAL.id) {
        binding.labelText.text = getString(R.string.annual_discount_label, product.currency?.let { product.amount?.let { amount -> pricing.formatSavingsNote(it, amount.toFloat()) } })
      } else {
        binding.labelText.text = getString(R.string.discount_duration_label, product.discountDuration.toString(), product.currency?.let { product.amount?.let { amount -> pricing.formatSavingsNote(it, amount.toFloat()) } })
      }
    }
    // rowSixText ends up with valueText, which is the discounted price without the asterisk when a
    // discount applies.
    binding.rowSixText.text = valueText
  }
  
  /**
   * @param address null to hide the text
   */
  private fun showShippingAddress(address: String?) {
    // A null address hides the status, footer, notes and photo views together, and the footer text
    // is left untouched.
    if (address == null) {
      binding.statusText.gone()
      binding.footerText.gone()
      binding.notesText.gone()
      binding.photoImage.gone()
    } else {
      binding.statusText.visible()
      binding.footerText.visible()
      binding.notesText.visible()
      binding.photoImage.visible()
      binding.footerText.text = address
    }
  }
  private fun showProgress(message: String) {
    ProgressDialog2.show(childFragmentManager, message, TAG_PROGRESS_DIALOG)
  }
  /**
   * Logs every error first. An HttpException is mapped to a kind: retryable and duplicate kinds
   * get a custom dialog, other kinds show nothing more, and a null kind gets the generic dialog,
   * as do non-HTTP errors. The progress dialog is dismissed on every path.
   */
  private fun handleOrderError(err: Throwable) {
    Logger2.tree.error(err, "Error on KCPaymentConfirmationFragment")
  
    if (err is HttpException) {
      // Handle the HTTP error
      val kind = confirmOrderViewModel.toPurchaseErrorKind(err)
      if (kind != null) {
        // Handle the specific kind of error
        when (kind) {
          KCConfirmOrderViewModel.PurchaseErrorKind.RetryableError -> {
            showErrorDialog(ViewUtils.getAppString(R.string.retryable_error_title), ViewUtils.getAppString(R.string.retryable_error_message), ViewUtils.getAppString(R.string.retryable_error_button))
          }
          KCConfirmOrderViewModel.PurchaseErrorKind.DuplicateError -> {
            showErrorDialog(ViewUtils.getAppString(R.string.duplicate_error_title), ViewUtils.getAppString(R.string.duplicate_error_message), ViewUtils.getAppString(R.string.duplicate_error_button))
          }
          else -> {}
        }
      } else {
        // Show general error dialog for other codes
        AppDialogs.showSomethingWentWrong(requireActivity())
      }
    } else {
      // Show general error dialog for non-HTTP errors
      AppDialogs.showSomethingWentWrong(requireActivity())
    }
    dismissProgress()
  }
  
  
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    binding = DetailScreenBinding.inflate(inflater, container, false)
    val rootView = binding.root
    val closeButton = rootView.findViewById<ImageView>(R.id.close_button)
    closeButton.setOnClickListener {
      requireActivity().finish()
    }
    // The date row shows only for renewals; bindProduct runs next and hides it again for upgrades,
    // so upgrade wins.
    if (purchaseViewModel.isRenew()){
      binding.dateText.visible()
    } else {
      binding.dateText.gone()
    }
    bindProduct(purchaseViewModel.getSelectedProduct())
    braintreeViewModel.getNonce().observe(viewLifecycleOwner, Observer { nonce -> showPaymentNonce(nonce) })
    // Only true values act; a false loading value is ignored.
    confirmOrderViewModel.loading.observe(viewLifecycleOwner, Observer { loading -> if (loading) startOrderIfReady() })
    
    viewLifecycleOwner.lifecycleScope.launch {
      // Errors are collected while the fragment is at least CREATED, and collectLatest hands each
      // new error to handleOrderError.
      this@KCPaymentConfirmationFragment.repeatOnLifecycle(Lifecycle.State.CREATED) {
        confirmOrderViewModel.errors.collectLatest { error ->
          handleOrderError(error)
        }
      }
    }
    // The model turns the chosen address into addressText, which onViewCreated observes to show or
    // hide the address views.
    confirmOrderViewModel.updateAddressText(purchaseViewModel.getChosenAddress())
    
    // Starts a fresh purchase flow and closes the current activity so the two do not stack.
    binding.dateText.setOnClickListener ( object : ClickListener() {
      override fun doClick(view: View) {
        requireContext().let { UpSellNavigator.startPurchase(it)}
        requireActivity().finish() // finish Payment and Confirmation view
      }})
    return rootView
  }
  
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    confirmOrderViewModel.addressText.observe(viewLifecycleOwner, Observer { addressText -> showShippingAddress(addressText) })
  }
  /**
   * The welcome screen is shown, and the activity finished, only when the purchase container holds
   * no fragment. The account-status broadcast is sent in either case. The cast requires the host
   * to be PurchaseKCActivity.
   */
  private fun onPurchaseComplete() {
    Logger2.tree.info("purchaseComplete" )
    dismissProgress()
    val purchaseKCActivity = (requireActivity() as PurchaseKCActivity)
    val fragment = purchaseKCActivity.supportFragmentManager.findFragmentById(R.id.purchase_fragment_container)
    if (fragment == null) {
      purchaseKCActivity.showWelcomeAndFinish()
    }
    
    LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(Intent("ACCOUNT_STATUS_UPDATED_RECEIVER"))
  }
  /**
   * Shows the card type and its last two digits with a matching card image. The default-card label
   * appears only when the nonce is marked default, and the second icon and divider are always
   * hidden.
   */
  private fun showPaymentNonce(nonce: PaymentMethodNonce) {
    Logger2.tree.info("onPaymentNonce: $nonce")
    val cardNonce = nonce as CardNonce
    binding.sectionBinding.labelOne.text = getString(R.string.card_type_last_two, cardNonce.cardType, cardNonce.lastTwo)
    binding.sectionBinding.iconOne.setImageResource(AppUtils.getCardType(cardNonce.cardType).frontResource)
    binding.sectionBinding.labelTwo.visibility = if (cardNonce.isDefault) View.VISIBLE else View.GONE
    binding.sectionBinding.iconTwo.visibility = View.GONE
    binding.sectionBinding.dividerView.visibility = View.GONE
  }
  
  /**
   * Hide/Show tax row and summary TextView based on provided [show] boolean value.
   */
  private fun updateTaxRow(show: Boolean, currency: String?) {
    // Both branches hide the time, location and summary rows; only extraStatusText differs,
    // visible just for a device bundle.
    if (show) {
      binding.timeText.visibility = View.GONE
      binding.locationText.visibility = View.GONE
     binding.extraStatusText.visibility = View.VISIBLE
      currency?.let { binding.locationText.text = CarePurchase.formatSavingsNote(it,0f) }
      binding.summaryText.visibility = View.GONE
    } else {
      binding.timeText.visibility = View.GONE
      binding.locationText.visibility = View.GONE
      binding.extraStatusText.visibility = View.GONE
      binding.summaryText.visibility = View.GONE
    }
  }
  
  /**
   * A lookup by tag keeps repeated errors from stacking dialogs. Pressing the positive button
   * navigates up from this screen.
   */
  private fun showErrorDialog(title: String, description: String, positiveBtnText: String) {
    val fragmentTransaction: FragmentManager = childFragmentManager
    val customDialogFragment = fragmentTransaction.findFragmentByTag(TAG_BRAINTREE_EXCEPTION_DIALOG)
    if (customDialogFragment == null) {
      // This will ensure that the dialog box is only shown open once
      val dialogListener = object : CustomDialog.DialogListener() {
        override fun onPositiveClick(view: View) {
          findNavController().navigateUp()
        }
      }
      
      val customDialogArgs = CustomDialog.CustomDialogArgs(CustomDialog.ModalType.STANDARD, CustomDialog.IconType.TRIANGLE_BANG_BLACK, title, description, Gravity.START, positiveText =  positiveBtnText).apply { this.dialogFinishedListener = dialogListener }
      val customDialog = CustomDialog().apply {
        arguments = Bundle().apply {
          putParcelable("CustomDialogArgs", customDialogArgs)
        }
      }
      //Show the dialog on top of current screen
      customDialog.show(childFragmentManager, TAG_BRAINTREE_EXCEPTION_DIALOG)
      
    } else {
      Logger2.tree.info("BrainTreeExceptionDialog is already shown")
    }
  }
  
  /**
   * Scoped to the activity, so the same instance is shared with other fragments there. The lazy
   * value is first read in onCreateView, when requireActivity is valid.
   */
  private val braintreeViewModel: BraintreeViewModel by lazy {
    ViewModelProvider(requireActivity()).get(BraintreeViewModel::class.java)
  }
  private val purchaseViewModel: PurchaseKCPlanViewModel by lazy {
    ViewModelProvider(requireActivity()).get(PurchaseKCPlanViewModel::class.java)
  }
  private val confirmOrderViewModel: KCConfirmOrderViewModel by lazy{
    ViewModelProvider(requireActivity()).get(KCConfirmOrderViewModel::class.java)
  }
  /**
   * Without a validated network only the network dialog is shown, and loading is not cleared.
   * Otherwise loading is cleared, progress is shown and the nonce is read from the current
   * LiveData value. A null nonce just dismisses progress. With a nonce, the order details and the
   * upgrade flag are set before placeOrder, whose emissions all lead to onPurchaseComplete without
   * inspecting the result.
   */
  private fun startOrderIfReady() {
    if(!AliveECGApp.isNetworkValidated()) {
      AppDialogs.showNetworkError(activity)
    } else {
      confirmOrderViewModel.hideLoading()
      val message = getString(R.string.placing_order)
      showProgress(message)
      
      val nonce: PaymentMethodNonce? = braintreeViewModel.getNonce().value
      Logger2.tree.info("startOrderIfReady() nonce is %s", nonce)
      if (nonce == null) {
        dismissProgress()
      } else {
        // place the order
        Logger2.tree.info("startOrderIfReady() placing order")
        val productId = purchaseViewModel.getSelectedProductId()
        confirmOrderViewModel.setOrderDetails(productId, purchaseViewModel.isDeviceBundleSelected(), purchaseViewModel.getChosenAddress())
        
        confirmOrderViewModel.setNewPurchase(purchaseViewModel.isUpgrade())
        confirmOrderViewModel.placeOrder(nonce).observe(viewLifecycleOwner, Observer { orderResult -> onPurchaseComplete() })
      }
    }
  }
  /**
   * Uses the same tag as showProgress, so it closes the dialog that showProgress opened.
   */
  private fun dismissProgress() {
    ProgressDialog2.dismiss(childFragmentManager, TAG_PROGRESS_DIALOG)
  }
}
