/*
 * Runs the confirm-order step of a purchase. The screen stores the order details, plan status and
 * purchase mode, then calls placeOrder, which runs one request at a time in viewModelScope. In
 * purchase mode doPurchase sends the nonce and product id, plus the delivery address only when a
 * card is ordered. In upgrade mode doUpgrade upgrades from the stored plan's current product.
 * Either result updates the app-wide plan status and goes to the LiveData that placeOrder returns,
 * while exceptions go to errors. toPurchaseErrorKind sorts failed HTTP responses by status code.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.model.premium.PremiumPurchaseRequest
import com.evdabex.aliveecg.kardiav2.ui.care.purchase.CarePurchase
import com.evdabex.data.models.PlanStatus
import com.evdabex.data.models.PremiumPurchaseErrorResponse
import com.evdabex.data.models.purchase.UpgradePremiumRequest
import com.braintreepayments.api.PaymentMethodNonce
import com.google.gson.Gson
import app.webapp.WebAppService
import billing.UpgradeService
import logging.Logger2
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class KCConfirmOrderViewModel : ViewModel() {
    /**
     * The same LiveData is returned by every placeOrder call, so observers of an earlier call also
     * get later results, including null from doUpgrade when its inputs are missing.
     */
    private val purchaseResult = MutableLiveData<PlanStatus?>()
    /**
     * With no replay or buffer, an error emitted while nothing collects errors is dropped, so
     * collection should start before placeOrder.
     */
    private val errorFlow = MutableSharedFlow<Throwable>()
    val errors: SharedFlow<Throwable>
        get() = errorFlow

    private val loadingState = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean>
        get() = loadingState

    private var purchaseJob: Deferred<Unit>? = null
    private var deliveryAddress: UserProfile.MailingAddress? = null
    private var orderKardiaCard: Boolean = false
    /**
     * True makes startPurchaseAsync run doUpgrade, and false makes it run doPurchase.
     */
    private var newPurchase: Boolean = false
    private var planStatus: PlanStatus? = null
    /**
     * Only setOrderDetails sets this, and reading it in doPurchase before that call throws;
     * startPurchaseAsync reports the exception through errors.
     */
    private lateinit var productId: String

    private val _addressText = MutableLiveData<String?>()
    val addressText: LiveData<String?>
        get() = _addressText

    /**
     * Must come before placeOrder in purchase mode. The address is kept even when no card is
     * ordered, but doPurchase sends it only when isOrderKardiaCard is true.
     */
    fun setOrderDetails(
        productId: String,
        isOrderKardiaCard: Boolean,
        userDeliveryAddress: UserProfile.MailingAddress?,
    ) {
        this.productId = productId
        this.orderKardiaCard = isOrderKardiaCard
        deliveryAddress = userDeliveryAddress
    }

    fun isNewPurchase() = newPurchase

    /**
     * Uses postValue, so it may be called from any thread.
     */
    fun updateAddressText(deliveryAddress: UserProfile.MailingAddress?) {
        _addressText.postValue(formatAddress(deliveryAddress))
    }

    /**
     * For lines A and B, city C, state D and zip E the result is "A, B", a newline, then "C, D E".
     * State is written only when zip is also set, the newline is always added, and a null address
     * gives null.
     */
    private fun formatAddress(deliveryAddress: UserProfile.MailingAddress?): String? {
        // build the address string to display
        if (deliveryAddress != null) {
            val address = StringBuilder()
            if (deliveryAddress.primaryLine.isNotEmpty()) {
                address.append(deliveryAddress.primaryLine)
            }
            if (deliveryAddress.secondaryLine.isNotEmpty()) {
                if (address.isNotEmpty()) {
                    address.append(", ")
                }
                address.append(deliveryAddress.secondaryLine)
            }
            address.append("\n")
            if (deliveryAddress.city.isNotEmpty()) {
                address.append(deliveryAddress.city).append(", ")
            }
            if (deliveryAddress.state.isNotEmpty() && deliveryAddress.zipCode.isNotEmpty()) {
                address.append("${deliveryAddress.state} ${deliveryAddress.zipCode}")
            }
            return address.toString()
        }
        return null
    }

    fun placeOrder(
        nonce: PaymentMethodNonce?
    ): LiveData<PlanStatus?> {
        // A null job gives null == false, which is false, so the first call always starts a
        // purchase, and a finished job is replaced.
        if (purchaseJob?.isCompleted == false) {
            Logger2.warn("placeOrder(): Task Already in progress. Skipping")
        } else {
            Logger2.debug("placeOrder() starting coroutine")
            purchaseJob = startPurchaseAsync(purchaseResult, nonce)
        }
        return purchaseResult
    }


    private fun startPurchaseAsync(
        liveData: MutableLiveData<PlanStatus?>,
        nonce: PaymentMethodNonce?
    ): Deferred<Unit> {
        // Exceptions are caught inside the block, so the Deferred completes normally.
        // viewModelScope runs on the main thread, so the result can be set through value.
        return viewModelScope.async {
            try {
                Logger2.debug("startPurchaseAsync")
                val status = if (newPurchase) doUpgrade(nonce) else doPurchase(nonce)
                liveData.value = status
            } catch (throwable: Exception) {
                Logger2.error(throwable, "Error trying to purchase kc")
                errorFlow.emit(throwable)
            }
        }
    }

    private suspend fun doPurchase(
        nonce: PaymentMethodNonce?
    ): PlanStatus? = withContext(Dispatchers.IO) {
        val address = if (orderKardiaCard) deliveryAddress else null
        // nonce!! throws on a null nonce, and startPurchaseAsync emits that exception on errors.
        val premiumPurchaseRequest =
            PremiumPurchaseRequest(
                nonce!!.string, productId, false,
                address
            )
        val httpResponse = WebAppService.getInstance().kardiaService()
            .purchaseKC(
                "RestController.autoAuthtoken",
                premiumPurchaseRequest
            )
        val pspResponse = WebAppService.executeAndGetBody(httpResponse)
        val planStatus = pspResponse
        Logger2.debug("Purchase KC response $planStatus")
        // The app-wide plan status is updated only for a non-null body, but the body is returned
        // either way.
        if (planStatus != null) {
            AliveECGApp.getInstance().updatePlanStatus(planStatus)
        }
        planStatus
    }

    private suspend fun doUpgrade(
        nonce: PaymentMethodNonce?
    ): PlanStatus? = withContext(Dispatchers.IO) {
        val planStatus = planStatus
        val currentProductId = planStatus?.currentProductID
        // we are "this is an upgrade" mode but we don't have a nonce or any subscription
        // information to upgrade from
        if (nonce == null || currentProductId == null) return@withContext null
        // Requests the annual payment type, passing the first value of
        // CarePurchase.getSubscriptionSavings() along with the current product id.
        val httpResponse =
            UpgradeService.upgradePremium(
                UpgradePremiumRequest(
                    nonce.string,
                    currentProductId,
                    CarePurchase.PaymentType.PAYMENT_ANNUAL.id,
                    CarePurchase.getSubscriptionSavings().first
                )
            )
        val pspResponse = WebAppService.executeAndGetBody(httpResponse)
        val upgradeResponse = pspResponse
        if (upgradeResponse != null) {
            AliveECGApp.getInstance().updatePlanStatus(upgradeResponse)
        }
        upgradeResponse
    }

    fun showLoading() {
        // Uses value rather than postValue, so showLoading and hideLoading must run on the main
        // thread.
        loadingState.value = true
    }

    fun hideLoading() {
        loadingState.value = false
    }


    /**
     * Must come before placeOrder in upgrade mode. A null plan, or one without currentProductID,
     * makes doUpgrade return null without sending a request.
     */
    fun setPlanStatus(planStatus: PlanStatus?) {
        this.planStatus = planStatus
    }

    fun setNewPurchase(isNewPurchase: Boolean) {
        newPurchase = isNewPurchase
    }

    /**
     * Basic model for categorizing kinds of purchase error we know how to deal with.
     */
    interface PurchaseErrorKind {
        object DuplicateError : PurchaseErrorKind
        object RetryableError : PurchaseErrorKind

        companion object Factory {
            // maps a Braintree status code to the kind of error, or null if it is not handled
            fun forCode(code: Int): PurchaseErrorKind? {
                // For example, 2001 maps to DuplicateError, 2046 and 2500 map to RetryableError,
                // and 2100 or 3000 map to null.
                return when (code) {
                    2001 -> DuplicateError
                    2000,
                    2015,
                    2044,
                    2057,
                    2046,
                    2047,
                    in 2109..2999 ->
                        RetryableError

                    else -> null
                }
            }
        }
    }

    /**
     * Further kinds of purchase error, each shown with its own message. forCode maps no status
     * code to them.
     */
    object ErrorType {
        object Third : PurchaseErrorKind
        object Fourth : PurchaseErrorKind
        object Fifth : PurchaseErrorKind
    }

    /**
     * Simple implementation which pulls out the error code from the nested response
     * of the HttpException thrown by the retrofit API and maps it against the Factory
     * for return codes we know how to deal with.
     */
    fun toPurchaseErrorKind(httpException: HttpException): PurchaseErrorKind? {
        var purchaseErrorKind: PurchaseErrorKind? = null
        // Reading json.purchaseError throws when the body parses to null, and every exception here
        // yields null.
        try {
            val gson = Gson()
            val json = gson.fromJson(
                httpException.response()?.errorBody()?.charStream(),
                PremiumPurchaseErrorResponse::class.java
            )
            Logger2.debug("getBrainTreeException $json")
            // The nested status code wins. Without it the HTTP code is used, so a 500 response
            // gives forCode(500), which is null.
            val code: Int = json.purchaseError?.meta?.btStatusCode ?: httpException.code()
            purchaseErrorKind = PurchaseErrorKind.forCode(code)
        } catch (e: Exception) {
            // leave purchase error kind null
        }
        return purchaseErrorKind
    }
}
