/*
 * Top-level reply parsed from a webview JavaScript callback; any of its analytics, fallback or
 * navigate sections may be absent.
 */
package com.evdabex.telekardia.models.webview

import com.google.gson.annotations.SerializedName

data class JsCallBackResponse(
    @SerializedName("analytics") val analytics: Analytics?,
    @SerializedName("fallback") val fallback: Fallback?,
    @SerializedName("navigate") val navigate: Navigate?,
    @SerializedName("version") val version: String?,
)
