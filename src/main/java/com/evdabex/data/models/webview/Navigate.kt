/*
 * The navigation section of a web view callback: the uri that the app should open or handle.
 */
package com.evdabex.data.models.webview

import com.google.gson.annotations.SerializedName

data class Navigate(
    @SerializedName("uri") val uri: String? = null,
)
