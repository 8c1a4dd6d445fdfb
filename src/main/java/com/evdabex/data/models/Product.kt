/*
 * Holds one purchasable product read from JSON by Gson, each property bound to its SerializedName
 * key; the card eligibility and discount cycle fields use keys unlike their property names.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so callers must handle any of them being absent.
 */
data class Product(
    @SerializedName("amount")
    var amount: Float? = null,
    @SerializedName("currency")
    var currency: String? = null,
    @SerializedName("isActive")
    var isActive: Boolean? = null,
    @SerializedName("productID")
    var productID: String? = null,
    @SerializedName("productSubtitle")
    var productSubtitle: String? = null,
    @SerializedName("productTitle")
    var productTitle: String? = null,
    @SerializedName("productType")
    var productType: String? = null,
    @SerializedName("isKardiacardEligible")
    var isKardiaCardEligible: Boolean? = null,
    @SerializedName("discountPrice")
    var discountPrice: Float? = null, // The discounted price to pay
    @SerializedName("discountedBillingCycles")
    var discountDuration: Int? = null // The number of discounted billing cycles

)
