/*
 * Describes a fallback action from a web view callback: an optional message, type and uri, plus a
 * raw JsonObject payload that stays unparsed.
 */
package com.evdabex.data.models.webview

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class Fallback(
    @SerializedName("message") val message: String? = null,
    @SerializedName("payload") val payload: JsonObject? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("uri") val uri: String? = null,
)
