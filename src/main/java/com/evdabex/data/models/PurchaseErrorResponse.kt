package com.evdabex.data.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The formatted error of a failed purchase. meta carries the payment gateway's status code.
 */
@Keep
data class PurchaseErrorResponse(
    @SerializedName("meta")
    val meta: Meta?
) {
    @Keep
    data class Meta(
        @SerializedName("btStatusCode")
        val btStatusCode: Int?
    )
}
