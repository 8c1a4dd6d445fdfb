/*
 * Request body for a plan upgrade; Gson writes each field under its SerializedName key, and every
 * field is a mutable var.
 */
package com.evdabex.data.models.purchase

import com.google.gson.annotations.SerializedName

data class UpgradePremiumRequest(
    @SerializedName("paymentNonce")
    var paymentNonce: String,
    @SerializedName("currentProductID")
    var currentProductID: String,
    @SerializedName("upgradedToPlanID")
    var upgradedToPlanID: String,
    @SerializedName("savings")
    var savings: Float,
)
