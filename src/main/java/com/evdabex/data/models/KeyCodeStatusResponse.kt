/*
 * Gson model for a key code's claimed and active state and its product SKU.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

data class KeyCodeStatusResponse(
        @SerializedName("isClaimed")
        val isClaimed: Boolean,
        @SerializedName("isActive")
        val isActive: Boolean,
        @SerializedName("productSku")
        val productSku: String)
