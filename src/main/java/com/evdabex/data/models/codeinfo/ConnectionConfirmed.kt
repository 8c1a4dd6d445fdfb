/*
 * Same fields and key mapping as Connected; Gson builds one for each entry in the
 * connection_confirmed list.
 */
package com.evdabex.data.models.codeinfo

import com.google.gson.annotations.SerializedName

data class ConnectionConfirmed(
    @SerializedName("b")
    val title: String,
    @SerializedName("h2")
    val subTitle: String,
    @SerializedName("h3")
    val message: String,
    val pic: String,
    val pic_bundled: String
)
