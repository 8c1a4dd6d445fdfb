package com.evdabex.data.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

// Purchase error response model
@Keep
data class PremiumPurchaseErrorResponse(
    @SerializedName("formattedError")
    val purchaseError: PurchaseErrorResponse?
)
