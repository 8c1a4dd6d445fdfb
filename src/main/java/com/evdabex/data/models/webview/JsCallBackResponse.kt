/*
 * Top-level web view callback reply, where each section is nullable, so readers must check
 * analytics, fallback, navigate and version before use.
 */
package com.evdabex.data.models.webview

import com.google.gson.annotations.SerializedName

data class JsCallBackResponse(
    @SerializedName("analytics") val analytics: Analytics?,
    @SerializedName("fallback") val fallback: Fallback?,
    @SerializedName("navigate") val navigate: Navigate?,
    @SerializedName("version") val version: String?,
)
