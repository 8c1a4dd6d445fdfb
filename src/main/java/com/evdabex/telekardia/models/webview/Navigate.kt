/*
 * Navigation request with a target type and uri, a payload, a termination flag and API call names.
 */
package com.evdabex.telekardia.models.webview

import com.google.gson.JsonObject

data class Navigate(
    val payload: JsonObject? = null,
    val type: String? = null,
    val uri: String? = null,
    val terminate: Boolean? = null,
    val apiCalls: List<String>?
)
