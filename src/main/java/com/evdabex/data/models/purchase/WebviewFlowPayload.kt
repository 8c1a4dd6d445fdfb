/*
 * Bundles the product chosen in a web view purchase flow with optional savings, current product
 * and next billing date values.
 */
package com.evdabex.data.models.purchase

import com.evdabex.data.models.Product
import com.google.gson.annotations.SerializedName

data class WebviewFlowPayload(
    @SerializedName("selectedProduct") val selectedProduct: Product,
    @SerializedName("savings") val savings: Float? = null,
    @SerializedName("currentProductID") val currentProductId: String? = null,
    @SerializedName("nextBillingDate") val nextBillingDate: String? = null,
)
