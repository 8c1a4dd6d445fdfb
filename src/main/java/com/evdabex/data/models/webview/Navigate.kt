/*
 * The navigation section of a web view callback: the uri that the app should open or handle, its
 * type, and whether the page asks to end the web view.
 */
package com.evdabex.data.models.webview

import com.google.gson.annotations.SerializedName

data class Navigate(
    @SerializedName("uri") val uri: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("terminate") val terminate: Boolean? = null,
)
