/*
 * Gson-mapped sdkCode reply; SdkAuthHandler stores its jwt as the new token.
 */
package com.evdabex.api

import com.google.gson.annotations.SerializedName

data class SdkCodeResponse(
    @SerializedName("expiration") val expiration: String?,
    @SerializedName("jwt") val jwt: String
)
