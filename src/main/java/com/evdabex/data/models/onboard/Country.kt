/*
 * Gson maps JSON objects with the keys countryName, countryCode, isActive and createdAt onto this
 * immutable country record, keeping createdAt as raw text.
 */
package com.evdabex.data.models.onboard

import com.google.gson.annotations.SerializedName

data class Country(
    @SerializedName("countryName")
    val countryName: String,
    @SerializedName("countryCode")
    val countryCode: String,
    @SerializedName("isActive")
    val isActive: Boolean,
    @SerializedName("createdAt")
    val createdAt: String,
)
