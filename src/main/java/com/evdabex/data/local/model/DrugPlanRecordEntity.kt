/*
 * Holds one drug plan record in nullable fields that default to an empty string or 0.
 */
package com.evdabex.data.local.model

/**
 * drug_reminders is held as one String.
 */
data class DrugPlanRecordEntity(
	val _id: Int? = 0,
	val deleted_at: String? = "",
	val drug_id: String? = "",
	val drug_reminders: String? = "",
	val end_at: String? = "",
	val note: String? = "",
	val primary_color: String? = "",
	val public_id: String? = "",
	val client_uuid: String? = "",
	val secondary_color: String? = "",
	val shape: String? = "",
	val start_at: String? = "",
	val dirty: Int? = 0
)
