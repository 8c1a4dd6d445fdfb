/*
 * Models one support category read from JSON; its children use the same type, so categories nest
 * as a tree.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

/**
 * Only categoryScope and isExpanded are var; isExpanded has no SerializedName annotation and
 * defaults to false in the constructor.
 */
data class AskKardiaSupportCategory(
   @SerializedName("id")
   val categoryId: String? = null,
   @SerializedName("title")
   val title: String? = null,
   @SerializedName("description")
   val description: String? = null,
   @SerializedName("status")
   val status: String? = null,
   @SerializedName("contentType")
   val contentType: String? = null,
   @SerializedName("contentData")
   val contentData: String? = null,
   @SerializedName("categoryScope")
   var categoryScope: String? = null,
   @SerializedName("children")
   val subCategories: List<AskKardiaSupportCategory>? = null,
   var isExpanded: Boolean = false
)
