/*
 * Holds one overread partner; Gson reads the JSON keys id and logo_url into op_id and op_logo_url.
 */
package com.evdabex.data.local.model

import com.google.gson.annotations.SerializedName

data class OverreadPartnersEntity(
    val _id: Int = 0,
    @SerializedName("id")
    val op_id: String? = "",
    @SerializedName("logo_url")
    val op_logo_url: String? = "",
)
