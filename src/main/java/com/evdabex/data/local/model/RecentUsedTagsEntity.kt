/*
 * Holds one tag row as plain values, where text fields default to an empty string and numeric
 * fields to zero.
 */
package com.evdabex.data.local.model

data class RecentUsedTagsEntity(
	val _id: Int? = 0,

	val tg_display_name: String? = "",

	val tg_category_public_id: String? = "",

	val tg_public_id: String? = "",

	val tg_local_id: String? = "",

	val tg_user_generated: Int = 0,

	val tg_ricent_use: Long = 0,

	val tg_sync_status: Int = 0,

	val tg_dirty: Int = 0,

	val tg_deleted: Int = 0,

	val tg_last_modified: Int = 0,
)
