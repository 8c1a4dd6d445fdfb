/*
 * Backs the screen for buying a KardiaCare plan: it loads products from
 * PaymentInformationRepository, turns each usable product into a SubscriptionViewUIO card, and
 * publishes the cards, the chosen product and address results through LiveData and
 * SingleLiveEvent. The list held in items and the product in currentProduct are the shared
 * selection state; each card's onItemAction calls updateSelection, which keeps one card selected
 * and points currentProduct at its product. A second flow sends a typed shipping address to
 * AddressService on the IO dispatcher and keeps both the typed and the verified copy so the UI can
 * compare them and pick one. loadSubscriptionTypes has to finish before product lookups such as
 * findProductByType or getAnnualPriceText return anything but their fallbacks.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ecg.manager.TelekardiaManager
import analytics.LoadState
import analytics.Resource
import analytics.ViewUtils
import api.AddressService
import app.repository.PaymentInformationRepository
import app.util2.SingleLiveEvent
import app.webapp.WebAppService
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import app.attrs.DrawableIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.UserProfile.MailingAddress
import com.evdabex.aliveecg.kardiav2.ui.care.purchase.CarePurchase
import com.evdabex.aliveecg.kardiav2.ui.care.purchase.SubscriptionViewUIO
import com.evdabex.data.models.PlanStatus
import com.evdabex.data.models.Product
import com.evdabex.data.models.WebViewData
import com.evdabex.data.models.purchase.KCSubscriptionInnerItemUIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger2
import retrofit2.Call

class PurchaseKCPlanViewModel : ViewModel() {

    companion object {
        /**
         * Cap returned by getMaxAnnualCredits when the profile has no plan status.
         */
        private const val DEFAULT_MAX_ANNUAL_KC_CREDITS = 4
    }

    /**
     * When true, getSelectedProduct falls back to the annual product if nothing has been chosen
     * yet.
     */
    private var renew: Boolean = false
    private var upgrade: Boolean = false
    /**
     * One-shot result of address verification: loading while the request runs, error with
     * "NO_INTERNET" when offline or an empty message on other failures, success otherwise.
     */
    private var addressResult = SingleLiveEvent<Resource<MailingAddress>>()
    /**
     * The only value posted here in this class is null, when verification returns an unrecognised
     * status.
     */
    private var addressLive = MutableLiveData<MailingAddress?>()
    private val refreshEvent = SingleLiveEvent<Void>()
    private val booleanEvent = SingleLiveEvent<Boolean>()
    /**
     * The address as the user typed it, stored by validateShippingInformation before the request
     * is sent.
     */
    private var profileAddress: MailingAddress? = null
    /**
     * A copy of the address returned by AddressService, stored only for accepted verification
     * statuses.
     */
    private var enteredAddress: MailingAddress? = null
    /**
     * Whichever of the two addresses chooseAddress picked; null until it is called or after
     * clearAddresses.
     */
    private var chosenAddress: MailingAddress? = null
    private var profileAddressLive = MutableLiveData<MailingAddress?>()
    private var validatedAddressLive = MutableLiveData<MailingAddress?>()
    private var planItemsLiveData = MutableLiveData<List<SubscriptionViewUIO>>()
    private var productsLiveData = MutableLiveData<List<Product>>()
    private var webViewData = MutableLiveData<WebViewData?>()
    private var infoVisible = MutableLiveData<Boolean>()
    private val selectedItemLiveData = MutableLiveData<SubscriptionViewUIO>()
    /**
     * Cards built by buildPlanItems; when non-empty, loadSubscriptionTypes reposts them instead of
     * rebuilding.
     */
    private val items = mutableListOf<SubscriptionViewUIO>()
    /**
     * Last product list loaded; searched by getSelectedProduct, updateSelection and
     * findProductByType.
     */
    private var products = listOf<Product>()
    /**
     * Product behind the selected card, set by updateSelection, setCurrentProduct or the renew
     * fallback in getSelectedProduct.
     */
    private var currentProduct: Product? = null
    private var renewPending: Boolean = false
    private var selectedProduct: Product? = null
    private val selectedProductLiveData = MutableLiveData<Product>()
    /**
     * Fallback text for getAnnualPriceText when no annual product is loaded.
     */
    private var amountText: String = ""

    /**
     * In renew mode with no chosen product, the first product whose ID maps to PAYMENT_ANNUAL is
     * cached and returned. If products are not loaded yet, loading is started and null is
     * returned, so the annual default only appears on a later call. Outside renew mode this simply
     * returns currentProduct.
     */
    fun getSelectedProduct(): Product? {
        if (renew && currentProduct == null) {
            if (products.isNotEmpty()) {
                currentProduct = products.find { product ->
                    val type = product.productID?.let { CarePurchase.findPaymentType(it) }
                    type == CarePurchase.PaymentType.PAYMENT_ANNUAL
                }
                return currentProduct
            } else {
                loadSubscriptionTypes()
            }
        }
        return currentProduct
    }

    // Only a single selected item counts as a selection
    fun findSelectedItem(): SubscriptionViewUIO? = items.singleOrNull { it.isSelected }

    /**
     * Returns an empty string when no product is chosen or its ID is null.
     */
    fun getSelectedProductId(): String = currentProduct?.productID ?: ""

    fun getValidatedAddressLive(): MutableLiveData<MailingAddress?> = validatedAddressLive

    fun getProfileAddressLive(): MutableLiveData<MailingAddress?> = profileAddressLive

    fun getPlanItemsLiveData(): LiveData<List<SubscriptionViewUIO>> = planItemsLiveData

    fun getSelectedItemLive(): LiveData<SubscriptionViewUIO> = selectedItemLiveData

    fun getAddressLive(): MutableLiveData<MailingAddress?> {
        return addressLive
    }

    fun getAddressResult(): SingleLiveEvent<Resource<MailingAddress>> {
        return addressResult
    }

    fun getRefreshEvent(): LiveData<Void> = refreshEvent

    fun isUpgrade() = upgrade

    fun getChosenAddress() = chosenAddress

    fun getSelectedProductLive() = selectedProductLiveData

    fun getProductsLive() = productsLiveData

    fun getProductsLiveData(): LiveData<List<Product>> = productsLiveData

    fun hasSelectedItem(): Boolean = findSelectedItem() != null

    /**
     * Goes through getSelectedProduct, so in renew mode it can start a product load. True only for
     * annual-plus-device or KCHT; false when nothing is selected or the ID maps to no payment
     * type.
     */
    fun isDeviceBundleSelected(): Boolean {
        val type = getSelectedProduct()?.productID?.let { CarePurchase.findPaymentType(it) }
        return type?.let {
            it == CarePurchase.PaymentType.PAYMENT_ANNUAL_PLUS_DEVICE ||
                    it == CarePurchase.PaymentType.PAYMENT_KCHT
        } ?: run {
            false
        }
    }

    /**
     * During a promotion the discount price wins, then the full amount, then 0. For example,
     * amount 99.99 with discount 79.99 gives 79.99, and with no discount gives 99.99. Outside a
     * promotion the discount is ignored.
     */
    fun getPrice(product: Product): Float {
        if (AppPreferencesActivity.discountPromotionEligible) {
            return product.discountPrice ?: run { product.amount ?: 0.0f }
        }
        return product.amount ?: 0.0f
    }

    /**
     * True only when both products exist and their IDs are equal.
     */
    fun isSameAsSelected(): Boolean {
        val product = selectedProductLiveData.value
        return product != null && selectedProduct != null &&
                product.productID == selectedProduct?.productID
    }

    /**
     * Reads the subscription types cached in AppPreferencesActivity, not the products field.
     * Returns the currency symbol plus discount price, and the discount duration, of the first
     * product whose ID contains the monthly ID; two empty strings when none matches.
     */
    val priceAndDuration: Pair<String, String>
        get() {
            val products = AppPreferencesActivity.getKardiaCareSubscriptionTypes().orEmpty()
            var priceText = ""
            var duration = ""
            for (product in products) {
                product.productID?.let { productID ->
                    if (productID.contains(CarePurchase.PaymentType.PAYMENT_MONTHLY.id)) {
                        priceText =
                            CarePurchase.getCurrencySymbol(product.currency) + product.discountPrice.toString()
                        duration = product.discountDuration.toString()
                        return Pair(priceText, duration)
                    }
                }
            }
            return Pair(priceText, duration)
        }

    fun isRenew(): Boolean = renew

    fun isRenewPending(): Boolean = renewPending

    /**
     * Reads currentProduct directly and matches by substring ignoring case, whereas
     * isDeviceBundleSelected maps the ID to a payment type.
     */
    fun isDeviceOrKchtSelected(): Boolean {
        return currentProduct?.productID?.contains(
            CarePurchase.PaymentType.PAYMENT_ANNUAL_PLUS_DEVICE.id,
            true
        ) == true ||
                currentProduct?.productID?.contains(
                    CarePurchase.PaymentType.PAYMENT_KCHT.id,
                    true
                ) == true
    }

    /**
     * Compares each field of profileAddress (here named entered) with enteredAddress (here named
     * verified), ignoring case, so "Main St" and "MAIN ST" match. Two null fields count as equal,
     * so two null addresses also give true.
     */
    fun isAddressUnchanged(): Boolean {
        val verified = enteredAddress
        val entered = profileAddress
        return entered?.primaryLine.equals(verified?.primaryLine, true) &&
                entered?.secondaryLine.equals(verified?.secondaryLine, true) &&
                entered?.city.equals(verified?.city, true) &&
                entered?.state.equals(verified?.state, true) &&
                entered?.zipCode.equals(verified?.zipCode, true)
    }

    /**
     * Uses postValue, so it can be called from any thread; observers receive the values later on
     * the main thread.
     */
    fun publishAddresses() {
        validatedAddressLive.postValue(enteredAddress)
        profileAddressLive.postValue(profileAddress)
    }

    /**
     * Runs on the main dispatcher. Cached cards are reposted as they are; otherwise products are
     * loaded first and stored before the cards are built, because buildPlanItems reads them
     * through getAnnualPriceText. productsLiveData is refilled from a separate repository call in
     * both cases.
     */
    fun loadSubscriptionTypes() {
        viewModelScope.launch(Dispatchers.Main) {
            if (items.isNotEmpty()) {
                planItemsLiveData.postValue(items)
            } else {
                // A null result from the repository becomes an empty list, so no cards are built.
                products = PaymentInformationRepository.loadProducts()?.toMutableList() ?: mutableListOf()
                val items = buildPlanItems(products)
                planItemsLiveData.postValue(items)
            }
            productsLiveData.postValue(PaymentInformationRepository.loadProducts())
        }
    }

    /**
     * Builds one card for each product that has an amount, a currency and an ID, is active, and
     * has an ID that findPaymentType recognises. The inner rows are added in a fixed order: device
     * image, save-money text, device plan text, annual description, credits, and limited offer,
     * with some rows present only for certain plans. Cards are appended to the shared items list,
     * sorted, and that same list is returned.
     */
    private fun buildPlanItems(productList: List<Product>): MutableList<SubscriptionViewUIO> {
        val userProfile = UserProfile.load()
        val hasClinicianReviewEligibility = userProfile.isClinicianReviewEligible

        // Counts every product passed in, including inactive ones; three or more switch the cards
        // to accordion style.
        val isEligibleForMoreThanUpToAnnuallyPlan = productList.size >= 3
        for (product in productList) {
            val id = product.productID
            val currency = product.currency
            val amount = product.amount
            if (amount != null && currency != null && id != null && product.isActive == true) {
                val planAmount = amount
                val symbolPrices = CarePurchase.getCurrencySymbol(currency)
                val paymentType = CarePurchase.findPaymentType(id)
                paymentType?.let {
                    // The last argument is true only when no discount promotion is running.
                    val price = CarePurchase.formatPriceLabel(
                        it,
                        product,
                        !AppPreferencesActivity.discountPromotionEligible
                    )


                    // Saved text is computed for the annual plan only. During a promotion it is
                    // the monthly amount times 12 minus the annual discount price: for example,
                    // 9.99 × 12 − 79.99 = 39.89. Otherwise formatSavedAmount compares the full
                    // annual and monthly amounts.
                    val savedText = if (it == CarePurchase.PaymentType.PAYMENT_ANNUAL) {
                        val monthlyType = CarePurchase.PaymentType.PAYMENT_MONTHLY

                        val monthlyProduct =
                            productList.find { p -> CarePurchase.findPaymentType(p.productID) == monthlyType }

                        if (AppPreferencesActivity.discountPromotionEligible && product?.discountPrice != null) {
                            val diff = product.discountPrice?.let { discountPrice ->
                                monthlyProduct?.amount?.let { monthlyAmount ->
                                    monthlyAmount * 12 - discountPrice
                                }
                            }

                            val diffString = symbolPrices + diff?.let { value -> ViewUtils.formatTwoDecimals(value) }

                            diffString


                        } else {
                            CarePurchase.formatSavedAmount(product.amount, monthlyProduct?.amount, currency)
                        }
                    } else {
                        ""
                    }

                    val subscriptionItems = mutableListOf<KCSubscriptionInnerItemUIO>()

                    if (it == CarePurchase.PaymentType.PAYMENT_ANNUAL_PLUS_DEVICE) {
                        subscriptionItems.add(
                            KCSubscriptionInnerItemUIO.SubscriptionInnerItemImageUIO(
                                DrawableIds.deviceBundleImage
                            )
                        )
                    }

                    // Non-annual plans have an empty string here, not null, so getSaveMoneyText
                    // still runs. A row is added only when that call returns non-null.
                    val saveMoneyText = savedText?.let { text ->
                        CarePurchase.getSaveMoneyText(product, text)

                    }
                    val saveMoneyResId =
                        if (it == CarePurchase.PaymentType.PAYMENT_ANNUAL_PLUS_DEVICE) {
                            DrawableIds.deviceSaveMoneyIcon
                        } else {
                            DrawableIds.saveMoneyIcon
                        }

                    val saveMoneyInnerItem = saveMoneyText?.let { text ->
                        KCSubscriptionInnerItemUIO.SubscriptionInnerItemUIO(
                            drawableId = saveMoneyResId,
                            title = text,
                            paymentType = it
                        )
                    }

                    saveMoneyInnerItem?.let { inner ->
                        subscriptionItems.add(inner)
                    }
                    if (it == CarePurchase.PaymentType.PAYMENT_ANNUAL_PLUS_DEVICE) {
                        val planText = CarePurchase.getResourceText(StringResources.deviceBundlePlanText)
                        subscriptionItems.add(
                            KCSubscriptionInnerItemUIO.SubscriptionInnerItemUIO(
                                drawableId = 0,
                                title = planText,
                                paymentType = it,
                                style = 2,
                                showIcon = false
                            )
                        )
                    }
                    val annualDescriptionResId = DrawableIds.annualDescriptionIcon


                    // Uses getAnnualPriceText, which finds the annual product in products; this
                    // works because loadSubscriptionTypes assigns products before it calls this
                    // method.
                    val annualDescription = CarePurchase.getAnnualDescription(
                        product,
                        getAnnualPriceText()
                    )

                    subscriptionItems.add(
                        KCSubscriptionInnerItemUIO.SubscriptionInnerItemUIO(
                            drawableId = annualDescriptionResId,
                            title = annualDescription,
                            paymentType = it
                        )
                    )

                    // The credits row appears only for users eligible for clinician review.
                    if (hasClinicianReviewEligibility) {
                        subscriptionItems.add(

                            KCSubscriptionInnerItemUIO.SubscriptionInnerItemUIO(
                                drawableId = DrawableIds.creditsIcon,
                                title = CarePurchase.getCreditsText(product, userProfile!!),
                                paymentType = it
                            )
                        )
                    }

                    val isWelnoNiaOfferEnabled =
                        AppPreferencesActivity.isWelnoniaOfferEnabled()


                    // A limited-offer row is built for the annual plan when WelnoNia is
                    // enabled, or for any discounted plan during a promotion. buildLimitedOffer
                    // returns null for other payment types, and then no row is added.
                    if ((CarePurchase.PaymentType.PAYMENT_ANNUAL == it && isWelnoNiaOfferEnabled) || (AppPreferencesActivity.discountPromotionEligible && product?.discountPrice != null)) {
                        val limitedOffer = buildLimitedOffer(
                            product,
                            it,
                            symbolPrices,
                            isWelnoNiaOfferEnabled
                        )
                        limitedOffer?.let { offer ->
                            subscriptionItems.add(
                                offer
                            )
                        }
                    }
                    // The annual plan is best value unless a promotion is running without
                    // WelnoNia. During a promotion, a discounted monthly plan is also best
                    // value.
                    var isBestValue = ((CarePurchase.PaymentType.PAYMENT_ANNUAL == it &&
                            (!AppPreferencesActivity.discountPromotionEligible ||
                                    isWelnoNiaOfferEnabled)) ||
                            (AppPreferencesActivity.discountPromotionEligible &&
                                    CarePurchase.PaymentType.PAYMENT_MONTHLY == it &&
                                    product?.discountPrice != null))
                    // productOrder comes from getPaymentIndex and drives the sort below. The price
                    // label is used for both title and subtitle. For example, during a promotion
                    // without WelnoNia, the annual card is not best value, but a monthly card with
                    // a discount price is.
                    val planItem = SubscriptionViewUIO(
                        id = id,
                        productOrder = CarePurchase.getPaymentIndex(it),
                        titleRes = CarePurchase.getPaymentTitleRes(it),
                        title = price,
                        subTitle = price,
                        bestValuesText = getSubtitle(
                            product?.discountPrice,
                            isWelnoNiaOfferEnabled
                        ),
                        isBestValue = isBestValue,
                        isAccordionStyleView = isEligibleForMoreThanUpToAnnuallyPlan,
                        isWelnoNiaOfferEnabled = isWelnoNiaOfferEnabled,
                        items = subscriptionItems
                    )
                    // Every card sends its check changes to updateSelection on this ViewModel.
                    planItem.onItemAction = { checkedItem, isChecked -> updateSelection(checkedItem, isChecked) }
                    this@PurchaseKCPlanViewModel.items.add(planItem)

                }
            }
        }
        // Items are sorted by payment order, and the first one is preselected. It is forced to
        // best value only when no item carries the WelnoNia offer.
        this.items.sortBy { it.productOrder }
        // Flags set in the loop are kept, so the preselected first card and the annual card can
        // both be marked best value.
        if (this.items.isNotEmpty()) {
            val firstItem = this.items[0]
            val hasWelnoNiaOffer = this.items.any { it.isWelnoNiaOfferEnabled }
            if (!hasWelnoNiaOffer) {
                firstItem.isBestValue = true
            }
            firstItem.isSelected = true
        }
        return this.items
    }

    /**
     * For a checked card, the card with the same productOrder is selected and currentProduct
     * becomes the product whose ID equals the card's id. Every other card is deselected and
     * notified with false. Unchecking deselects every card, including the one passed in, and
     * leaves currentProduct unchanged. onCheckedChange(true) fires only for a card that was not
     * already selected.
     */
    private fun updateSelection(item: SubscriptionViewUIO, isChecked: Boolean) {
        for (uio in this.items) {
            // setValue is used, so updateSelection must run on the main thread.
            selectedItemLiveData.value = item
            if (isChecked && uio.productOrder == item.productOrder) {
                currentProduct = products.find { it.productID == item.id }
                if (!uio.isSelected) {
                    uio.onCheckedChange.invoke(true)
                }
                uio.isSelected = true
            } else {
                uio.isSelected = false
                uio.onCheckedChange.invoke(false)
            }
        }
    }

    val webViewDataLive: MutableLiveData<WebViewData?>
        get() = webViewData


    fun getInfoVisible(): LiveData<Boolean> {
        return infoVisible
    }

    /**
     * setValue is used, so this must be called on the main thread, as hideInfo must.
     */
    fun showInfo() {
        infoVisible.value = true
    }

    /**
     * Observers receive null, not an empty list, and must handle it.
     */
    fun clearProducts() {
        productsLiveData.value = null
    }

    fun hideInfo() {
        infoVisible.value = false
    }

    /**
     * true selects profileAddress, the typed address; false selects enteredAddress, the one
     * returned by the service.
     */
    fun chooseAddress(youEnteredCheckedChosen: Boolean) {
        chosenAddress = if (youEnteredCheckedChosen) {
            profileAddress
        } else {
            enteredAddress
        }
    }

    fun setAmountText(text: String) {
        amountText = text
    }

    fun setCurrentProduct(product: Product) {
        currentProduct = product
    }

    fun setRenew(renew: Boolean) {
        this.renew = renew
    }

    fun setRenewPending(renew: Boolean) {
        renewPending = renew
    }

    fun triggerRefresh() {
        refreshEvent.clear()
    }

    fun setUpgrade(upgrade: Boolean) {
        this.upgrade = upgrade
    }

    /**
     * Offline, an error is posted at once and no request is made. Online, loading is posted and
     * the request runs on the IO dispatcher. A successful response goes to handleAddressResult; an
     * unsuccessful response or an exception posts an error with an empty message.
     */
    fun validateShippingInformation(
        address1: String, address2: String,
        city: String, state: String, postalCode: String
    ) {
        if (AliveECGApp.isNetworkValidated()) {
            addressResult.postValue(Resource.loading(null))
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    val mailingAddress = MailingAddress()
                    mailingAddress.primaryLine = address1
                    mailingAddress.secondaryLine = address2
                    mailingAddress.city = city
                    mailingAddress.state = state
                    mailingAddress.zipCode = postalCode
                    // Stored before the request, so the typed address is kept even when
                    // verification fails.
                    profileAddress = mailingAddress
                    val call: Call<MailingAddress?> =
                        AddressService.verifyAddress(mailingAddress)
                    // execute() blocks the calling thread, which is why this block runs on
                    // Dispatchers.IO.
                    val response = call.execute()
                    if (response?.isSuccessful == true) {
                        val result = response.body()
                        handleAddressResult(Resource.success(result))
                    } else {
                        addressResult.postValue(Resource.error("", null))
                    }
                } catch (e: java.lang.Exception) {
                    Logger2.error(e, "Exception while validating")
                    addressResult.postValue(Resource.error("", null))
                }
            }
        } else {
            addressResult.postValue(Resource.error("NO_INTERNET", null))
        }
    }

    /**
     * For the four accepted verification statuses, the response is copied into a new
     * MailingAddress, stored as enteredAddress and posted as success data. Any other status,
     * including a null body, posts success with null data and clears addressLive, and
     * enteredAddress keeps its earlier value.
     */
    private fun handleAddressResult(res: Resource<MailingAddress?>) {
        when (res.data?.verification) {
            "ok", "match", "missingSecondary", "notFound" -> {
                val data = MailingAddress()
                data.primaryLine = res.data?.primaryLine
                data.secondaryLine = res.data?.secondaryLine
                data.city = res.data?.city
                data.state = res.data?.state
                data.zipCode = res.data?.zipCode
                data.verification = res.data?.verification
                enteredAddress = data
                addressResult.postValue(Resource(LoadState.SUCCESS, data, null))
            }

            else -> {
                addressResult.postValue(Resource(LoadState.SUCCESS, null, null))
                addressLive.postValue(null)
            }
        }
    }

    /**
     * Only the stored addresses are reset; the address LiveData keep their last values.
     */
    fun clearAddresses() {
        enteredAddress = null
        profileAddress = null
        chosenAddress = null
    }

    /**
     * Requests the web content for the "kardiaplanflow" key on the IO dispatcher. Only HTTP 200
     * posts the body. Any other code posts null, and so does an exception, including the cast
     * failing on an empty 200 body.
     */
    fun fetchPlanSelectionData() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val versionCall: Call<WebViewData?> =
                    WebAppService.getInstance().getCancellationData("kardiaplanflow")
                val versionResponse = versionCall.execute()
                if (versionResponse.code() == 200) {
                    val webViewData = versionResponse.body() as WebViewData
                    this@PurchaseKCPlanViewModel.webViewData.postValue(webViewData)
                } else {
                    this@PurchaseKCPlanViewModel.webViewData.postValue(null)
                }
            } catch (e: Exception) {
                Logger2.info("Exception while fetching prop details")
                this@PurchaseKCPlanViewModel.webViewData.postValue(null)
                e.printStackTrace()
            }
        }
    }

    /**
     * Without WelnoNia, the offer text is the currency symbol plus amount minus discount price,
     * e.g. 99.99 - 79.99 gives "$20.00". With WelnoNia on the annual plan, the consultation
     * price is shown instead and the offer is flagged.
     */
    private fun buildLimitedOffer(
        product: Product,
        paymentType: CarePurchase.PaymentType,
        currency: String,
        welnoNiaOfferEnabled: Boolean
    ): KCSubscriptionInnerItemUIO.SubscriptionLimitedOfferUIO? {
        val discountPrice = product.discountPrice
        var title = discountPrice?.let {
            product.amount?.minus(it)
        }?.let { ViewUtils.formatTwoDecimals(it) }
        // Built before the payment-type branch; the monthly branch wraps it in a format string,
        // and the annual branch uses it as it is when WelnoNia is off.
        var text = "$currency$title"

        if (paymentType == CarePurchase.PaymentType.PAYMENT_ANNUAL) {
            if (welnoNiaOfferEnabled) {
                // With WelnoNia, the discount is ignored; the row shows the consultation price
                // from a new TelekardiaManager and is flagged true.
                val price = TelekardiaManager().getConsultationPrice()
                return KCSubscriptionInnerItemUIO.SubscriptionLimitedOfferUIO(
                    price,
                    paymentType,
                    true
                )
            } else {
                val amount = product.amount
                val discountAmount = product.discountPrice

                return KCSubscriptionInnerItemUIO.SubscriptionLimitedOfferUIO(
                    text,
                    paymentType
                )
            }

        } else if (paymentType == CarePurchase.PaymentType.PAYMENT_MONTHLY) {
            val amount = product.amount
            val discountAmount = product.discountPrice

            // Example: text "$20.00" with discountDuration 3 is inserted into
            // monthlyLimitedOfferFormat as its two arguments.
            text = AliveECGApp.getAppContext().getString(
                StringResources.monthlyLimitedOfferFormat, text, product.discountDuration.toString()
            )

            return KCSubscriptionInnerItemUIO.SubscriptionLimitedOfferUIO(
                text,
                paymentType
            )
        }
        // Payment types other than annual and monthly get no offer row.
        return null
    }

    /**
     * Formats the annual product's full amount with formatTwoDecimals, or falls back to
     * amountText, which is empty until setAmountText is called.
     */
    fun getAnnualPriceText(): String {
        val annualProduct = findProductByType(CarePurchase.PaymentType.PAYMENT_ANNUAL)
        return annualProduct?.amount?.let { ViewUtils.formatTwoDecimals(it) } ?: amountText
    }

    /**
     * WelnoNia wins over a promotion, and a promotion applies only when the product has a discount
     * price; otherwise the default subtitle is used.
     */
    private fun getSubtitle(discountPrice: Float?, welnoNiaOfferEnabled: Boolean) =
        if (welnoNiaOfferEnabled) {
            CarePurchase.getResourceText(StringResources.welnoNiaOfferSubtitle)

        } else if (AppPreferencesActivity.discountPromotionEligible && discountPrice != null) {
            CarePurchase.getResourceText(StringResources.discountOfferSubtitle)

        } else {
            CarePurchase.getResourceText(StringResources.defaultPlanSubtitle)
        }

    /**
     * Returns the first product whose ID maps to the type; null before products are loaded.
     */
    fun findProductByType(type: CarePurchase.PaymentType): Product? =
        products.find { p -> p.productID?.let { CarePurchase.findPaymentType(it) } == type }

    /**
     * Uses the plan status's own maximum when there is one; otherwise 4.
     */
    fun getMaxAnnualCredits(userProfile: UserProfile): Int {
        var maxAwardedCredits = DEFAULT_MAX_ANNUAL_KC_CREDITS
        val planStatus = userProfile.getPlanStatus()
        planStatus?.let {
            maxAwardedCredits = it.getMaxAnnualKCAwardedCredits()
        }
        return maxAwardedCredits
    }

    /**
     * Without an argument, each call creates a UserProfile and runs load2 on it.
     */
    fun getPlanStatus(userProfile: UserProfile = UserProfile().load2()): PlanStatus? =
        userProfile.getPlanStatus()
}
