/*
 * Gson-serialized request body carrying a payment nonce, product ID and device ID, each nullable
 * and defaulting to null.
 */
package com.evdabex.data.models.k6lmax

import com.google.gson.annotations.SerializedName

data class Redeem6LMaxMembershipRequest(
    @SerializedName("paymentNonce")
    var paymentNonce: String? = null,
    @SerializedName("productID")
    var productId: String? = null,
    @SerializedName("device_id")
    var deviceId: String? = null
)
