/*
 * Pairs a product list with one discount promotion eligibility flag; either may be null.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

data class ProductWrapper(
    @SerializedName("isDiscountPromotionEligible")
    var isDiscountPromotionEligible: Boolean? = null,
    @SerializedName("products")
    var products: List<Product>? = null
)
