/*
 * Maps the server's snake_case membership status keys onto nullable flags, which stay null when a
 * key is absent from the JSON.
 */
package com.evdabex.data.models.k6lmax

import com.google.gson.annotations.SerializedName

data class DeviceMembershipStatusResponse(
    @SerializedName("subscription_redeem_status")
    var subscriptionRedeemStatus: Boolean? = null,
    @SerializedName("is_subscription_required")
    var isSubscriptionRequired: Boolean? = null,
    @SerializedName("is_redeemed_by_same_account")
    var isRedeemedBySameAccount: Boolean? = null
)
