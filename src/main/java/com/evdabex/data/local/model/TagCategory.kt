/*
 * Holds one tag category; all fields but tc_deleted are nullable, defaulting to zero or empty.
 */
package com.evdabex.data.local.model

data class TagCategory(
    val _id: Int? = 0,

    val tc_display_index: Int? = 0,

    val tc_name: String? = "",

    val tc_public_id: String? = "",

    val tc_add_tag_text: String? = "",

    val tc_deleted: Int = 0

)
