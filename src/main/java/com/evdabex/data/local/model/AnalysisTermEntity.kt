/*
 * Holds one analysis term; Gson fills the at_ properties from JSON keys term, title and
 * definition, while _id keeps its own name.
 */
package com.evdabex.data.local.model

import com.google.gson.annotations.SerializedName

data class AnalysisTermEntity(
    val _id: Int = 0,
    @SerializedName("term")
    val at_token: String? = "",
    @SerializedName("title")
    val at_title: String? = "",
    @SerializedName("definition")
    val at_def: String? = ""
)
