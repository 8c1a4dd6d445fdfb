/*
 * Holds the returned JWT and its expiration as a raw string; either may be null.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

data class SdkAuthResponse(
    @SerializedName("expiration")
    val expiration: String?,
    @SerializedName("jwt")
    val jwt: String?
)
