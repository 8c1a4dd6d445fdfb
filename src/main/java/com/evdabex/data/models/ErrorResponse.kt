/*
 * Gson model for one error entry, with every field nullable because any key may be missing.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

data class ErrorResponse(
        var id: String?,
        var title: String?,
        var detail: String?,
        @SerializedName("status")
        var status: String?,
        @SerializedName("meta")
        var meta: Meta?
)
