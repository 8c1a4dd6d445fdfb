/*
 * Builds and runs the clinician review options screen for an ECG record. It shows purchase options
 * in an options group and sends the user to upsell, consent, purchase or credit redemption.
 * onCreate registers the result launcher for the upsell screen and reads the deeplink from the
 * host activity's intent. onCreateView takes both view models from the activity and fills the
 * options group in one of two ways: from a fixed tour option when the deeplink is a KCTour, or
 * else from the view model's purchase options, which reload whenever the overread type changes.
 * Choosing an item writes the chosen type to selectedOptionType and to the view model. A second
 * tap on the same item, or a final-step notice, runs handleOptionTap on that type. onResume
 * restores the highlight from the group's position and pushes the stored type back to the view
 * model.
 */
package com.evdabex.aliveecg.kardiav2.ui.clinicianreview

import android.content.Intent
import android.graphics.Point
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnLayoutChangeListener
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.repeatOnLifecycle
import app.activityresult.PassThroughIntentContract
import app.attrs.StringIds as AttrStringIds
import app.alrirex.BasicTourNavigation
import app.alrirex.TooltipPresenter
import app.ui.binding2.ResultsPanelBinding
import app.util2.UpSellNavigator
import analytics.AnalyticsTracker
import com.evdabex.telekardia.utils.AppUtils
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.ResourceIds
import app.attrs.StringIds
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.deeplink.KardiaDeeplink
import com.evdabex.aliveecg.kardiav2.model.clinicianreview.ClinicianReviewPurchaseItem
import com.evdabex.aliveecg.kardiav2.viewmodel.ClinicianReviewViewModel
import com.evdabex.aliveecg.kardiav2.viewmodel.PurchaseKCPlanViewModel
import com.evdabex.commonresources.view.OptionsViewGroup
import com.evdabex.commonresources.view.PurchaseOptionItemView
import com.evdabex.data.models.OverreadOrder
import com.evdabex.data.models.Product
import java.util.Currency
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging.Logger2

/**
 * Must be hosted by ClinicianReviewActivity: several methods cast the activity to it directly and
 * will throw a ClassCastException under any other host.
 */
class ClinicianReviewFragment : ClinicianReviewBaseFragment() {

    /**
     * The option the user last chose or that was chosen by default. handleOptionTap clears it, and
     * onResume uses it both to decide whether to restore the highlight and as the value sent to
     * the view model.
     */
    private var selectedOptionType: ClinicianReviewViewModel.PurchaseOptionViewType? = null

    //used to show a tooltip in the kardia tour
    private var deeplink: KardiaDeeplink? = null

    private lateinit var binding: ResultsPanelBinding
    private lateinit var clinicianReviewViewModel: ClinicianReviewViewModel
    lateinit var purchaseKcPlanViewModel: PurchaseKCPlanViewModel

    /**
     * Registered in onCreate and passed to the upsell screen; its results arrive in
     * onRedeemResult.
     */
    private lateinit var purchaseResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Routes the user by option type. Included opens the upsell screen. Purchase opens the
     * overread purchase screen. Every other type, null included, opens credit redemption. When
     * compliance is on, the Purchase and other-type branches go to the consent screen instead if
     * consent is not given or the record was not recorded by this user.
     */
    private fun handleOptionTap(
        optionType: ClinicianReviewViewModel.PurchaseOptionViewType?
    ) {
        // Cleared before routing, so the onResume that runs after returning from the next screen
        // skips restoring the highlight and sends null to the view model.
        selectedOptionType = null
        if (optionType is ClinicianReviewViewModel.PurchaseOptionViewType.Included) {
            val ecgRecord = (activity as ClinicianReviewActivity).readEcgRecordExtra()
            // A missing record gives row id -1. The launcher brings the result back to
            // onRedeemResult.
            UpSellNavigator.openUpSell(
                requireContext(),
                purchaseResultLauncher,
                null,
                true,
                null,
                ecgRecord?.rowId ?: -1,
                "Clinician Review Upsell"
            )
            AnalyticsTracker.trackClinicianReviewNext(AnalyticsTracker.joinKardiaCareLabel)
        } else if (optionType is ClinicianReviewViewModel.PurchaseOptionViewType.Purchase) {
            if (clinicianReviewViewModel.isComplianceEnabled()) {
                // Only an explicit false sends the user to consent; a null compliance value falls
                // through. For example, a state of null with a record recorded by the user goes
                // straight to the purchase screen.
                if (clinicianReviewViewModel.getComplianceState().value == false) {
                    (activity as ClinicianReviewActivity).navigateToConsent()
                    return
                } else if (clinicianReviewViewModel.getEcgRecord()?.isRecordedByUser == false) {
                    (activity as ClinicianReviewActivity).navigateToConsent()
                    return

                }
            }
            (activity as ClinicianReviewActivity).navigateToPurchaseOverread()
            AnalyticsTracker.trackClinicianReviewNext(AnalyticsTracker.purchaseLabel)
        } else {
            // Same consent checks as the Purchase branch, but this one ends in redeem-credit
            // navigation and does not send an analytics event.
            if (clinicianReviewViewModel.isComplianceEnabled()) {
                if (clinicianReviewViewModel.getComplianceState().value == false) {
                    (activity as ClinicianReviewActivity).navigateToConsent()
                    return
                } else if (clinicianReviewViewModel.getEcgRecord()?.isRecordedByUser == false) {
                    (activity as ClinicianReviewActivity).navigateToConsent()
                    return

                }
            }
            (activity as ClinicianReviewActivity).navigateToRedeemCredit()
        }
    }

    /**
     * Handles the upsell result. With no data Intent it does nothing. A true
     * KC_CODE_REDEEMED_SUCCESS flag tells the activity the purchase is complete. Whatever the
     * flag, it then reloads the purchase options for the current overread type, if one is set.
     */
    private fun onRedeemResult(result: ActivityResult) {
        val data = result.data ?: return
        if (data.getBooleanExtra("KC_CODE_REDEEMED_SUCCESS", false)) {
            (requireActivity() as ClinicianReviewActivity).onPurchaseComplete()
        }
        clinicianReviewViewModel.getOverreadTypeData().value?.run {
            clinicianReviewViewModel.loadPurchaseOptions(this)
        }
    }

    /**
     * Records an exit event and closes the whole host activity, not just this fragment.
     */
    private fun onCloseClicked(view: View) {
        AnalyticsTracker.trackClinicianReviewExit(AnalyticsTracker.clinicianReviewScreenLabel)
        requireActivity().finish()
    }

    /**
     * Picks the default Kardia Care description, in updated or legacy copy. When the products give
     * a currency, it returns the priced description instead. A null list returns the default text
     * unchanged.
     */
    private fun buildPriceText(products: List<Product>?): String {
        var priceText: String = if (AppUtils.useUpdatedCopy()) {
            getString(R.string.clinician_review_details_compat_desc_default)
        } else {
            getString(R.string.clinician_review_details_default)
        }
        if (products == null) return priceText
        try {
            var priceStr: String? = getString(R.string.purchase_overread_result_price_default)
            var currencyStr: String? = null
            // Every product is scanned and the last match wins. To match, a product must be
            // active, have type "subscription", contain "kardia-care" in its id (ignoring case)
            // and have an amount. For example, with two matching plans at 9.99 and 99.99 in that
            // order, 99.99 is used.
            products.forEach { planProduct ->
                if (planProduct.isActive == true && planProduct.productType != null && planProduct.productType == "subscription") {
                    val productID = planProduct.productID
                    if (productID != null && productID.contains("kardia-care", true) && planProduct.amount != null) {
                        priceStr = planProduct.amount.toString()
                        currencyStr = planProduct.currency
                    }
                }
            }
            // If no product supplied a currency, the priced text is skipped and the default
            // description is returned, even when an amount was found.
            if (!TextUtils.isEmpty(currencyStr)) {
                // Throws for a currency code that is not a valid ISO 4217 code. The catch below
                // logs it, and the default description is returned.
                val currency = Currency.getInstance(currencyStr)
                // The symbol comes from the default locale and is put directly before the amount,
                // so amount 9.99 with currency USD gives "$9.99" in a US locale.
                val price = getString(
                    R.string.purchase_overread_price,
                    "${currency.symbol}${priceStr}"
                )
                priceText = if (AppUtils.useUpdatedCopy()) {
                    getString(R.string.clinician_review_details_compat, price)
                } else {
                    getString(R.string.clinician_review_details, price)
                }
            }
            return priceText
        } catch (exception: Exception) {
            Logger2.e(exception)
        }
        return priceText
    }

    /**
     * Rebuilds the options group from scratch. One PurchaseOptionItemView is inflated for each
     * option and tagged with that option, so onItemSelected and handleOptionTap can read the type
     * back. An existing overread order for the record disables the Purchase item and both
     * redeem-credit items.
     */
    private suspend fun updatePurchaseViewsByPurchaseOptionsType(clinicianPurchaseStates: List<ClinicianReviewViewModel.PurchaseOptionViewType>) {
        val ecgRecord = (requireActivity() as? ClinicianReviewActivity)?.readEcgRecordExtra()
        // Without an ECG record there is no order lookup, so every option stays enabled.
        val overreadOrder: OverreadOrder? = if (ecgRecord != null) {
            clinicianReviewViewModel.getEcgOverreadOrder(ecgRecord)
        } else {
            null
        }
        var hasOrder = (overreadOrder != null)
        // Clears the previous items, so repeated emissions do not stack duplicates.
        binding.optionsGroup.removeAllViews()
        clinicianPurchaseStates.forEach { option ->
            when (option) {
                ClinicianReviewViewModel.PurchaseOptionViewType.Included -> {
                    val itemView = layoutInflater.inflate(
                        LayoutIds2.purchaseOptionItem,
                        binding.optionsGroup,
                        false
                    )
                    val purchaseOption = itemView as PurchaseOptionItemView
                    purchaseOption.tag = option
                    var priceText = ""
                    // The description is empty until the products live data emits. Each emission
                    // rebuilds the price text from the current products value through
                    // buildPriceText.
                    purchaseKcPlanViewModel.loadSubscriptionTypes()
                    purchaseKcPlanViewModel.getProductsLiveData().observe(
                        viewLifecycleOwner
                    ) {
                        priceText = buildPriceText(purchaseKcPlanViewModel.getProductsLive().value)
                        purchaseOption.setDescription(priceText)
                    }
                    val title =
                        purchaseOption.resources.getString(R.string.purchase_option_join_kardia_care)
                    purchaseOption.configureButton(title)
                    purchaseOption.setShieldIconVisible(true)
                    purchaseOption.setRedeemButtonTextColor(AttrStringIds.redeemButtonColor)
                    binding.optionsGroup.addView(itemView)
                }

                is ClinicianReviewViewModel.PurchaseOptionViewType.Purchase -> {
                    val itemView = layoutInflater.inflate(
                        LayoutIds2.purchaseOptionItem,
                        binding.optionsGroup,
                        false
                    )
                    val purchaseOption = itemView as PurchaseOptionItemView
                    purchaseOption.tag = option
                    // Price and currency come from the option itself, not from the subscription
                    // products used by the Included item.
                    val priceText = AppUtils.formatPrice(
                        option.price,
                        option.currency
                    )
                    val description =
                        getString(R.string.ecg_record_clinician_review_options_purchase, priceText)
                    purchaseOption.setDescription(description)
                    val title =
                        purchaseOption.resources.getString(R.string.ecg_record_clinician_review_options_purchase_title)
                    purchaseOption.setButtonText(title)
                    purchaseOption.setShieldIconVisible(false)
                    purchaseOption.setRedeemButtonTextColor(StringIds.purchaseButtonColor)
                    if (hasOrder) {
                        purchaseOption.setIsEnabled(false)
                    }
                    binding.optionsGroup.addView(itemView)
                }

                is ClinicianReviewViewModel.PurchaseOptionViewType.RedeemMultipleReviewCredit -> {
                    val view: View = layoutInflater.inflate(
                        LayoutIds2.purchaseOptionItem,
                        binding.optionsGroup,
                        false
                    )
                    val purchaseOption = view as PurchaseOptionItemView
                    purchaseOption.tag = option
                    val description =
                        purchaseOption.resources.getString(clinicianReviewViewModel.getPurchaseTitleResTwo())
                    purchaseOption.setDescription(description)

                    // The whole note, which includes the credit count, is set in bold.
                    val text = getString(R.string.note_patient_has_credits, option.credits)
                    val spanText = SpannableStringBuilder(text)
                    spanText.setSpan(
                        StyleSpan(Typeface.BOLD), 0, text.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    purchaseOption.setNote(spanText)

                    val title =
                        purchaseOption.resources.getString(R.string.ecg_record_clinician_review_options_subscription_title)
                    purchaseOption.configureButton(
                        title,
                        clinicianReviewViewModel.getUserType()
                    )
                    purchaseOption.setIconResource(
                        clinicianReviewViewModel.getUserType()
                    )
                    purchaseOption.setShieldIconVisible(true)
                    purchaseOption.setRedeemButtonTextColor(clinicianReviewViewModel.getThemeResId())
                    if (hasOrder) {
                        purchaseOption.setIsEnabled(false)
                    }

                    // The item is still built and tagged when credit options are hidden, but it is
                    // never added to the group.
                    if (!AppUtils.hideReviewCreditOptions()) {
                        binding.optionsGroup.addView(view)
                    }

                    val purchaseActivity =
                        requireActivity() as? ClinicianReviewActivity
                    // Read again from the intent here rather than from the deeplink field.
                    val deeplink =
                        purchaseActivity?.intent?.getParcelableExtra<KardiaDeeplink>("deeplink_type")

                    // During the tour the item must be on screen before its tooltip can anchor to
                    // it. The offset is computed and the scroll done at once if layout is already
                    // finished, and otherwise after the next layout pass.
                    if (deeplink is KardiaDeeplink.KCTour) {
                        if (view.isLaidOut && !view.isLayoutRequested) {
                            // View already laid out
                            val point = Point()
                            // Fills point with the item's position inside the scroll view's
                            // content. The scroll goes to that y plus 50 pixels; for example, an
                            // item at y 400 scrolls to 450.
                            AppUtils.getDeepChildOffset(
                                binding.scrollView,
                                binding.optionsGroup,
                                view,
                                point
                            )
                            // Posted so the scroll runs after any layout work already queued.
                            binding.scrollView.post {
                                binding.scrollView.scrollTo(
                                    0,
                                    point.y + 50
                                )
                            }
                            // The 300 ms delay gives the scroll time to settle before the tooltip
                            // anchors to the item.
                            Handler(Looper.getMainLooper()).postDelayed(
                                {
                                    TooltipPresenter.show(
                                        requireContext(),
                                        viewLifecycleOwner,
                                        BasicTourNavigation.Positive.KCTourStep.CLINICIAN_REVIEW_CREDITS,
                                        view,
                                        false
                                    )
                                },
                                300
                            )
                        } else {
                            // View not laid out yet; wait for layout
                            view.addOnLayoutChangeListener(
                                object : OnLayoutChangeListener {
                                    override fun onLayoutChange(
                                        v: View,
                                        left: Int,
                                        top: Int,
                                        right: Int,
                                        bottom: Int,
                                        oldLeft: Int,
                                        oldTop: Int,
                                        oldRight: Int,
                                        oldBottom: Int
                                    ) {
                                        // Removed first so the scroll and tooltip run once, on the
                                        // first layout pass only.
                                        v.removeOnLayoutChangeListener(this)
                                        val point = Point()
                                        AppUtils.getDeepChildOffset(
                                            binding.scrollView,
                                            binding.optionsGroup,
                                            v,
                                            point
                                        )
                                        binding.scrollView.post {
                                            binding.scrollView.scrollTo(
                                                0,
                                                point.y + 50
                                            )
                                        }
                                        Handler(
                                            Looper.getMainLooper()
                                        ).postDelayed(
                                            {
                                                TooltipPresenter.show(
                                                    requireContext(),
                                                    viewLifecycleOwner,
                                                    BasicTourNavigation.Positive.KCTourStep.CLINICIAN_REVIEW_CREDITS,
                                                    v,
                                                    false
                                                )
                                            },
                                            300
                                        )
                                    }
                                }
                            )
                        }
                    }
                }

                is ClinicianReviewViewModel.PurchaseOptionViewType.RedeemOneReviewCredit -> {
                    val itemView = layoutInflater.inflate(
                        LayoutIds2.purchaseOptionItem,
                        binding.optionsGroup,
                        false
                    )
                    val purchaseOption = itemView as PurchaseOptionItemView
                    purchaseOption.tag = option
                    val description =
                        purchaseOption.resources.getString(clinicianReviewViewModel.getPurchaseTitleResTwo())
                    purchaseOption.setDescription(description)
                    val title =
                        purchaseOption.resources.getString(R.string.ecg_record_clinician_review_options_subscription_title)
                    purchaseOption.configureButton(
                        title,
                        clinicianReviewViewModel.getUserType()
                    )
                    purchaseOption.setIconResource(
                        clinicianReviewViewModel.getUserType()
                    )
                    purchaseOption.setShieldIconVisible(true)
                    purchaseOption.setRedeemButtonTextColor(clinicianReviewViewModel.getThemeResId())
                    if (hasOrder) {
                        purchaseOption.setIsEnabled(false)
                    }

                    if (!AppUtils.hideReviewCreditOptions()) {
                        binding.optionsGroup.addView(itemView)
                    }
                }

                is ClinicianReviewViewModel.PurchaseOptionViewType.Redeemed -> {
                    val itemView = layoutInflater.inflate(
                        LayoutIds2.purchaseOptionItem,
                        binding.optionsGroup,
                        false
                    )
                    val purchaseOption = itemView as PurchaseOptionItemView
                    purchaseOption.tag = option
                    // The title and the button both show the pending text. The item is always
                    // disabled, because the review has already been redeemed.
                    val title = purchaseOption.resources.getString(R.string.clinician_review_pending)
                    purchaseOption.setTitle(title)
                    val description = if (AppUtils.useUpdatedCopy()) {
                        purchaseOption.resources
                            .getString(R.string.clinician_review_pending_desc_new)
                    } else {
                        purchaseOption.resources.getString(R.string.clinician_review_pending_desc)
                    }
                    purchaseOption.setDescription(description)

                    val buttonText = purchaseOption.resources.getString(
                        R.string.clinician_review_pending
                    )
                    purchaseOption.setButtonText(buttonText)
                    purchaseOption.setShieldIconVisible(false)
                    purchaseOption.setRedeemButtonTextColor(StringIds.purchaseButtonColor)
                    purchaseOption.setIsEnabled(false)
                    binding.optionsGroup.addView(itemView)
                }

                is ClinicianReviewViewModel.PurchaseOptionViewType.AllCreditsRedeemed -> {
                    val itemView = layoutInflater.inflate(
                        LayoutIds2.purchaseOptionItem,
                        binding.optionsGroup,
                        false
                    )
                    val purchaseOption = itemView as PurchaseOptionItemView
                    purchaseOption.tag = option
                    if (AppUtils.useUpdatedCopy()) {
                        val description =
                            purchaseOption.resources.getString(R.string.all_review_credits_redeemed_desc_new)
                        purchaseOption.setDescription(description)
                    } else {
                        val description =
                            purchaseOption.resources.getString(R.string.all_review_credits_redeemed_desc)
                        purchaseOption.setDescription(description)
                    }
                    // The note appears only when a next-credit date exists; otherwise it is set to
                    // empty so no old text remains.
                    if (!TextUtils.isEmpty(option.nextCreditAvailableDate)) {
                        val formattedDate =
                            purchaseOption.resources.getString(
                                R.string.pifa_expiry_date,
                                option.nextCreditAvailableDate
                            )
                        val numSpannable = SpannableStringBuilder(formattedDate)
                        val numberIndex = formattedDate.indexOf(option.nextCreditAvailableDate)
                        // Bolds the date only when it is found after the start of the text. For
                        // example, if the date starts at index 20 and is 10 characters long,
                        // characters 20 to 30 are bold. A date at index 0, or one not found (index
                        // -1), is left plain.
                        if (numberIndex > 0) {
                            numSpannable.setSpan(
                                StyleSpan(Typeface.BOLD),
                                numberIndex,
                                numberIndex + option.nextCreditAvailableDate.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                        purchaseOption.setNote(numSpannable)
                    } else {
                        purchaseOption.setNote("")
                    }
                    val title =
                        purchaseOption.resources.getString(R.string.ecg_record_clinician_review_options_subscription_title)
                    purchaseOption.configureButton(title)
                    purchaseOption.setIconResource(clinicianReviewViewModel.getUserType())
                    purchaseOption.setShieldIconVisible(true)
                    purchaseOption.setRedeemButtonTextColor(AttrStringIds.redeemButtonColor)
                    // Always disabled, because no credits remain to redeem.
                    purchaseOption.setIsEnabled(false)
                    if (!AppUtils.hideReviewCreditOptions()) {
                        binding.optionsGroup.addView(itemView)
                    }
                }

                else -> {}
            }
        }
        // Auto-selection happens only when neither redeem-credit type is present. For example,
        // [Included, Purchase] preselects Included, while [Purchase, RedeemOneReviewCredit] leaves
        // nothing selected until the user taps.
        var debug = true
        clinicianPurchaseStates.forEach {
            if (it is ClinicianReviewViewModel.PurchaseOptionViewType.RedeemMultipleReviewCredit ||
                it is ClinicianReviewViewModel.PurchaseOptionViewType.RedeemOneReviewCredit
            ) {
                debug = false
            }
        }
        if (debug) {
            // Highlights the first item, pushes its type to the view model and the bottom bar, and
            // stores it for onResume.
            binding.optionsGroup.selectItem(0)
            selectPurchaseOption(clinicianPurchaseStates[0])
            selectedOptionType = clinicianPurchaseStates[0]
        }
        binding.optionsGroup.applyBottomMargin()
    }

    /**
     * Writes the selection to the view model, then asks the activity to refresh its bottom bar
     * navigation buttons.
     */
    private fun selectPurchaseOption(userPurchaseOptionsType: ClinicianReviewViewModel.PurchaseOptionViewType?) {
        clinicianReviewViewModel.setSelectedViewType(userPurchaseOptionsType)
        (activity as ClinicianReviewActivity).updateBottomBarNavigationButtonState()
    }

    /**
     * Sets the body and option-four text at once. The response-time text is set in a main-thread
     * coroutine tied to the view lifecycle. The footer changes only for STETH_IO_CR_PURCHASE; any
     * other item leaves it as it is.
     */
    private fun updateText(clinicianReviewPurchaseItem: ClinicianReviewPurchaseItem?) {
        binding.bodyText.text = AppUtils.clinicianReviewBodyText()
        binding.optionFourText.text = clinicianReviewViewModel.getPurchaseButtonText()
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            binding.optionOneText.text = clinicianReviewViewModel.getResponseTimeString()
        }
        if (clinicianReviewPurchaseItem == ClinicianReviewPurchaseItem.STETH_IO_CR_PURCHASE) {
            binding.footerText.text = getString(R.string.clinician_review_credits_footer)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here because registerForActivityResult must be called before the fragment
        // reaches STARTED.
        purchaseResultLauncher =
            registerForActivityResult(PassThroughIntentContract()) { result -> onRedeemResult(result) }

        // Null when there is no deeplink extra or the host is not a ClinicianReviewActivity.
        // onCreateView uses it to choose between the tour path and the normal path.
        deeplink  = (requireActivity() as? ClinicianReviewActivity)?.intent?.getParcelableExtra<KardiaDeeplink>("deeplink_type")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = ResultsPanelBinding.inflate(inflater, container, false)
        val view = binding.root
        // Scoped to the activity, so these instances are shared with anything else that requests
        // them from the same activity.
        clinicianReviewViewModel = ViewModelProvider(requireActivity())[
                ClinicianReviewViewModel::class.java]
        purchaseKcPlanViewModel = ViewModelProvider(requireActivity())[
                PurchaseKCPlanViewModel::class.java]
        val closeButton = view.findViewById<ImageView>(ResourceIds.closeButton)
        closeButton.setOnClickListener { onCloseClicked(it) }

        val ecgRecord = (requireActivity() as? ClinicianReviewActivity)?.readEcgRecordExtra()
        // The record goes to the view model only when the intent carries one.
        if (ecgRecord != null) {
            clinicianReviewViewModel.setEcgRecord(ecgRecord)
        }
        // On the tour path the real purchase options are not observed. A single
        // RedeemMultipleReviewCredit is shown, built with 12 for a user on a higher KardiaCarePlus
        // tier and 4 otherwise.
        if (deeplink is KardiaDeeplink.KCTour) {
            lifecycleScope.launch {
                // The lazy delegate loads the profile when it is first read on the next line.
                val userProfile by lazy { UserProfile.load() }
                val plan = if (userProfile.isKardiaCarePlusHigherTier) {
                    12
                } else {
                    4
                }

                val clinicianPurchaseStates = listOf(ClinicianReviewViewModel.PurchaseOptionViewType.RedeemMultipleReviewCredit(plan))
                updatePurchaseViewsByPurchaseOptionsType(clinicianPurchaseStates)
            }
        } else {
            // Each emission rebuilds the whole option list in a new coroutine on the fragment's
            // lifecycleScope.
            clinicianReviewViewModel.getPurchaseOptions().observe(
                viewLifecycleOwner
            ) { optionType ->
                lifecycleScope.launch {
                    updatePurchaseViewsByPurchaseOptionsType(optionType)
                }
            }
        }
        // A true value acts like a tap on the type currently selected in the view model.
        // hideNotice is then called; a false or null value does nothing.
        clinicianReviewViewModel.getNoticeLive().observe(
            viewLifecycleOwner
        ) { isFinalStep ->
            if (isFinalStep == true) {
                handleOptionTap(clinicianReviewViewModel.getSelectedViewType())
                clinicianReviewViewModel.hideNotice()
            }
        }
        // Each non-null overread type reloads the purchase options for that type. onRedeemResult
        // repeats this reload after the upsell screen returns.
        clinicianReviewViewModel.getOverreadTypeData().observe(
            viewLifecycleOwner
        ) { overreadType ->
            if (overreadType != null) {
                clinicianReviewViewModel.loadPurchaseOptions(overreadType)
            }
        }
        binding.optionsGroup.optionsViewGroupItemSelectionListener = object :
            OptionsViewGroup.ItemSelectionListener {
            // Gets the option from the item's tag and makes it the current selection. A tag that
            // is not a PurchaseOptionViewType becomes null.
            override fun onItemSelected(view: View, isAlreadySelected: Boolean) {
                selectedOptionType = (view.tag as? ClinicianReviewViewModel.PurchaseOptionViewType)
                selectPurchaseOption(selectedOptionType)
                val purchaseActivity =
                    (requireActivity() as? ClinicianReviewActivity)
                if (purchaseActivity != null) {
                    // The checkpoint label reads step 1 of 3 for Purchase and 1 of 2 for every
                    // other type, including null.
                    val trainingLoopText =
                        if (clinicianReviewViewModel.getSelectedViewType() is ClinicianReviewViewModel.PurchaseOptionViewType.Purchase) {
                            getString(R.string.you_are_on_of_three_question, 1, 3)
                        } else {
                            getString(R.string.you_are_on_of_three_question, 1, 2)
                        }
                    val trainingLoopTextView =
                        requireActivity().findViewById<TextView>(ResourceIds.checkpointLabelOne)
                    trainingLoopTextView.text = trainingLoopText
                }

                // The first tap only selects the item; a tap on the item that is already selected
                // acts on it.
                if (isAlreadySelected) {
                    handleOptionTap(view.tag as? ClinicianReviewViewModel.PurchaseOptionViewType)
                }
            }

            override fun onItemClick(view: View) {}
        }

        // Collects the purchase item while the view lifecycle is at least CREATED. collectLatest
        // cancels any unfinished handling of an older item when a newer one arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                clinicianReviewViewModel.getPurchaseItemFlow().collectLatest { clinicianReviewPurchaseItem ->
                    updateText(clinicianReviewPurchaseItem)
                }
            }
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        // A position of -1 means the group has no selected item.
        val savedPosition = binding.optionsGroup.getSelectedItemPosition()
        if (savedPosition != -1 &&
            selectedOptionType != null
        ) {
            // Re-highlights only when the group still has a child at that position, because the
            // list may have been rebuilt with fewer items.
            if (binding.optionsGroup.childCount > savedPosition) {
                binding.optionsGroup.selectItem(savedPosition)
            }
        }
        // Runs whether or not the highlight was restored, so a null selection, such as one set by
        // handleOptionTap, also reaches the view model and the bottom bar.
        selectPurchaseOption(selectedOptionType)
    }
}
