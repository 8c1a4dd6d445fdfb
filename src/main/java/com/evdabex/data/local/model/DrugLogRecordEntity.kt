/*
 * Holds one drug log record in nullable fields that default to an empty string, 0 or 0f, so null
 * appears only when a caller passes it.
 */
package com.evdabex.data.local.model

/**
 * Equality, hashCode and copy cover all seventeen fields.
 */
data class DrugLogRecordEntity(
	val _id: Int? = 0,
	val client_uuid: String? = "",
	val deleted_at: String? = "",
	val drug_plan_client_uuid: String? = "",
	val drug_plan_public_id: String? = "",
	val drug_reminder_client_uuid: String? = "",
	val drug_reminder_public_id: String? = "",
	val note: String? = "",
	val public_id: String? = "",
	val recorded_at: String? = "",
	val time_offset: Int? = 0,
	val dirty: Int? = 0,
	val drug_name: String? = "",
	val drug_id: String? = "",
	val quantity: Float? = 0f,
	val drug_unit: String? = "",
	val updated_at: String? = ""
)
