/*
 * Models the JSON describing a code, which Gson maps into this class together with the nested
 * Price and StatusScreens types.
 */
package com.evdabex.data.models.codeinfo

import com.google.gson.annotations.SerializedName

data class CodeInformation(
    @SerializedName("addressRequired")
    val addressRequired: Boolean,
    @SerializedName("paymentRequired")
    val paymentRequired: Boolean,
    @SerializedName("price")
    val price: Price,
    @SerializedName("statusScreens")
    val statusScreens: StatusScreens,
    @SerializedName("type")
    val type: String
)
