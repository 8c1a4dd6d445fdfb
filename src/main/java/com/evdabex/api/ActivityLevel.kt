/*
 * Gson-mapped record of one activity level, with a sort order and a hidden flag.
 */
package com.evdabex.api

import com.google.gson.annotations.SerializedName

/**
 * Only createdAt is declared nullable.
 */
data class ActivityLevel(
    @SerializedName("createdAt")
    val createdAt: String?,
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("order")
    val order: Int,
    @SerializedName("hidden")
    val hidden: Boolean
)
