/*
 * Models the rows of a subscription purchase list as a closed set of four data-class variants, so
 * a `when` over them can be exhaustive; every variant except the image one carries a PaymentType.
 */
package com.evdabex.data.models.purchase

import com.evdabex.aliveecg.kardiav2.ui.care.purchase.CarePurchase.PaymentType

sealed class KCSubscriptionInnerItemUIO {

    data class SubscriptionInnerItemRedeemUIO(
        val drawableId: Int,
        val title: String,
        val paymentType: PaymentType,
    ) : KCSubscriptionInnerItemUIO()

    /**
     * When not passed, redeem is off, style is -1 and the icon is shown.
     */
    data class SubscriptionInnerItemUIO(
        val drawableId: Int,
        val title: String,
        val isRedeemEnable: Boolean = false,
        val paymentType: PaymentType,
        val style: Int = -1,
        val showIcon: Boolean = true
    ) : KCSubscriptionInnerItemUIO()

    data class SubscriptionLimitedOfferUIO(
        val amount: String,
        val paymentType: PaymentType,
        val isWelnoNiaOfferAvailable: Boolean = false
    ) : KCSubscriptionInnerItemUIO()

    data class SubscriptionInnerItemImageUIO(
        val drawableId: Int,
    ) : KCSubscriptionInnerItemUIO()
}
