/*
 * Gson-mapped pair of a symptom id and an optional free-text note.
 */
package com.evdabex.api

import com.google.gson.annotations.SerializedName

data class SymptomPostEntity(
    @SerializedName("id")
    val id: String,

    @SerializedName("note")
    val note: String?
)
