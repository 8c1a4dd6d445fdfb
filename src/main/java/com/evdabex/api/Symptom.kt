/*
 * Gson-mapped symptom record; only the creation timestamp is declared nullable.
 */
package com.evdabex.api

import com.google.gson.annotations.SerializedName

data class Symptom(
    @SerializedName("createdAt")
    val createdAt: String?,

    @SerializedName("id")
    val id: String,

    @SerializedName("name")
    val name: String
)
