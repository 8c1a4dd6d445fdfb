/*
 * Pairs a JWT with a URL, read by Gson from the jwt and url keys.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

data class WebViewData(
    @SerializedName("jwt")
    val jwt: String,
    @SerializedName("url")
    val url: String) {
    /**
     * Prints both fields, with the full JWT under the label jwtToken.
     */
    override fun toString(): String {
        return "WebViewData(jwtToken='$jwt', url='$url')"
    }
}
