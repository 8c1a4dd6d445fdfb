/*
 * Body that SdkAuthHandler sends to sdkCode when the JWT carries a referralCode.
 */
package com.evdabex.api

import com.google.gson.annotations.SerializedName

data class SdkCodeRequest(
    @SerializedName("bundleId") val bundleId: String,
    @SerializedName("code") val code: String
)
