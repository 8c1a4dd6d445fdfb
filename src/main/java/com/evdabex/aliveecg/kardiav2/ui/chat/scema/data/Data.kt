/*
 * Holds a file identifier alongside the identifier of its thumbnail file.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.data

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("fileId")
    val fileId: String,
    @SerializedName("thumbnailFileId")
    val thumbnailFileId: String
)
