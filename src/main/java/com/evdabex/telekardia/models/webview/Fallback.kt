/*
 * Holds an optional webview fallback action: a message, a type, a target uri and a raw JSON
 * payload, each read from the JSON key of the same name.
 */
package com.evdabex.telekardia.models.webview

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class Fallback(
    @field:SerializedName(value = "message")
    val message: String?=null,
    @field:SerializedName(value = "payload")
    val payload: JsonObject? = null,
    @field:SerializedName(value = "type")
    val type: String?=null,
    @field:SerializedName(value = "uri")
    val uri: String?=null,
)
