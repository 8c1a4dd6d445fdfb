/*
 * Holds one overread type offered for sale, with Gson mapping the snake_case JSON keys onto the
 * ot_-prefixed properties.
 */
package com.evdabex.data.local.model

import com.google.gson.annotations.SerializedName

/**
 * _id has no SerializedName, so Gson matches it under its own name; ot_price is read as a Float
 * alongside its separate ot_currency.
 */
data class OverreadTypesEntity(
    val _id: Int = 0,
    @SerializedName("public_id")
    val ot_public_id: String? = "",
    @SerializedName("overread_partner_id")
    val ot_partner_id: String? = "",
    @SerializedName("display_name")
    val ot_display_name: String? = "",
    @SerializedName("description")
    val ot_description: String? = "",
    @SerializedName("price")
    val ot_price: Float? = 0f,
    @SerializedName("currency")
    val ot_currency: String? = "",
    @SerializedName("marketing_label")
    val ot_marketing_label: String? = "",
)
