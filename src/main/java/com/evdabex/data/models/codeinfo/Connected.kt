/*
 * Holds one screen's text, read from keys b, h2 and h3; the unannotated pic and pic_bundled are
 * read from keys of their own names.
 */
package com.evdabex.data.models.codeinfo

import com.google.gson.annotations.SerializedName

data class Connected(
    @SerializedName("b")
    val title: String,
    @SerializedName("h2")
    val subTitle: String,
    @SerializedName("h3")
    val message: String,
    val pic: String,
    val pic_bundled: String
)
