/*
 * Immutable holder for one activity row; every field is nullable, yet omitted constructor
 * arguments default to an empty string or zero, never null.
 */
package com.evdabex.data.local.model

data class ActivityEntity(
    val _id: Int? = 0,
    val client_uuid: String? = "",
    val public_id: String? = "",
    val recorded_at: String? = "",
    val created_at: String? = "",
    val deleted_at: String? = "",
    val name: String? = "",
    val duration: Int? = 0,
    val intensity: String? = "",
    val note: String? = "",
    val time_offset: Int? = 0,
    val updated_at: String? = "",
    val dirty: Int? = 0
)
