/*
 * Gson fills this record of one stored card from JSON keys of the same names. Expiry month and
 * year are plain integers, and isPrimary and isExpired arrive as flags rather than being computed
 * here.
 */
package com.evdabex.data.models.purchase

import com.google.gson.annotations.SerializedName

data class CreditCardData(
    @SerializedName("id")
    val id: String,
    @SerializedName("brand")
    val brand: String,
    @SerializedName("last4")
    val last4: String,
    @SerializedName("expMonth")
    val expMonth: Int,
    @SerializedName("expYear")
    val expYear: Int,
    @SerializedName("isPrimary")
    val isPrimary: Boolean,
    @SerializedName("isExpired")
    val isExpired: Boolean,
)
