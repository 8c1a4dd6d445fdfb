/*
 * Holds one symptom record; every field is nullable and defaults to an empty string or zero, so
 * callers may pass any subset.
 */
package com.evdabex.data.local.model

data class SymptomsEntity(
    val _id: Int? = 0,
    val client_uuid: String? = "",
    val public_id: String? = "",
    val recorded_at: String? = "",
    val created_at: String? = "",
    val deleted_at: String? = "",
    val name: String? = "",
    val duration: String? = "",
    val severity: Int? = 0,
    val note: String? = "",
    val time_offset: Int? = 0,
    val updated_at: String? = "",
    val dirty: Int? = 0
)
