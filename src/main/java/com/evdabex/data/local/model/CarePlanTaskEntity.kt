/*
 * Plain data holder for one task row, with most fields kept as strings; every field is nullable
 * and defaulted, so it can be built with no arguments.
 */
package com.evdabex.data.local.model

data class CarePlanTaskEntity(
    val _id: Int? = 0,
    val public_id: String? = "",
    val client_id: String? = "",
    val end_at: String? = "",
    val frequency: String? = "",
    val frequency_type: String? = "",
    val medication: String? = "",
    val n_days_frequency: String? = "",
    val reminder_offset: Int? = 0,
    val start_at: String? = "",
    val times: String? = "",
    val type: String? = "",
    val created_at: String? = "",
    val updated_at: String? = "",
    val deleted_at: String? = "",
    val dirty: Int? = 0
)
