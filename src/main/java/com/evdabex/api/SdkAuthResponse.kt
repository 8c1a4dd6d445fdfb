/*
 * Gson-mapped postAuth reply; SdkAuthHandler stores its jwt as the new token.
 */
package com.evdabex.api

import com.google.gson.annotations.SerializedName

data class SdkAuthResponse(
    @SerializedName("expiration") val expiration: String?,
    @SerializedName("jwt") val jwt: String?
)
