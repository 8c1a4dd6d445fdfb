/*
 * Wraps a reply's category list, read from data, and its numeric code.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

data class AskKardiaSupportCategoriesResponse(
   @SerializedName("data")
   val data: List<AskKardiaSupportCategory>? = null,
   @SerializedName("code")
   val code: Int? = null
)
