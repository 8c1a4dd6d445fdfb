/*
 * Same fields and key mapping as Connected, kept as its own type for the connected_needs_payment
 * list.
 */
package com.evdabex.data.models.codeinfo

import com.google.gson.annotations.SerializedName

data class ConnectedNeedsPayment(
    @SerializedName("b")
    val title: String,
    @SerializedName("h2")
    val subTitle: String,
    @SerializedName("h3")
    val message: String,
    val pic: String,
    val pic_bundled: String
)
