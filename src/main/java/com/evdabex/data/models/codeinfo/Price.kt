/*
 * Describes the product priced for a code; Gson reads each field from the JSON key of the same
 * name.
 */
package com.evdabex.data.models.codeinfo

import com.google.gson.annotations.SerializedName

/**
 * The amount is a Float with no unit of its own; its currency comes from the separate currency
 * field.
 */
data class Price(
    @SerializedName("amount")
    val amount: Float,
    @SerializedName("currency")
    val currency: String,
    @SerializedName("isActive")
    val isActive: Boolean,
    @SerializedName("isKardiacardEligible")
    val isKardiacardEligible: Boolean,
    @SerializedName("productID")
    val productID: String,
    @SerializedName("productSubtitle")
    val productSubtitle: String,
    @SerializedName("productTitle")
    val productTitle: String,
    @SerializedName("productType")
    val productType: String
)
