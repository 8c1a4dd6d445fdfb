/*
 * Holds the data for one subscription option in the purchase UI. The selected and best-value flags
 * can be changed in place, and the click callbacks are attached after construction.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.purchase

import com.evdabex.data.models.purchase.KCSubscriptionInnerItemUIO

data class SubscriptionViewUIO(
        val id: String,
        val productOrder: Int,
        val titleRes: Int,
        val title: String,
        val subTitle: String,
        var isSelected: Boolean = false,
        var isBestValue: Boolean = false,
        val isAccordionStyleView: Boolean = true,
        val bestValuesText: String,
        val isWelnoNiaOfferEnabled: Boolean = false,
        val items: List<KCSubscriptionInnerItemUIO>
) {
    /**
     * Both callbacks default to doing nothing. Because they are declared in the class body, they
     * are left out of equals, hashCode, toString and copy.
     */
    var onCheckedChange: (Boolean) -> Unit = {}
    var onItemAction: (SubscriptionViewUIO, Boolean) -> Unit = { _, _ -> }
}
