/*
 * Holds three optional strings from JSON; the "key" field fills status, and all three default to
 * null.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

data class NagStatus (
    @SerializedName("key")
    var status: String? = null,
    @SerializedName("publicId")
    var publicId: String? = null,
    @SerializedName("category")
    var category: String? = null)
