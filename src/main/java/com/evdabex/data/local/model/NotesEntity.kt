/*
 * Holds one note record in which every field is nullable.
 */
package com.evdabex.data.local.model

/**
 * Text fields default to empty strings rather than null, and dirty is an Int that defaults to 0.
 */
data class NotesEntity(
    val _id: Int? = 0,
    val client_uuid: String? = "",
    val public_id: String? = "",
    val recorded_at: String? = "",
    val created_at: String? = "",
    val deleted_at: String? = "",
    val title: String? = "",
    val note: String? = "",
    val time_offset: Int? = 0,
    val updated_at: String? = "",
    val dirty: Int?=0,
)
