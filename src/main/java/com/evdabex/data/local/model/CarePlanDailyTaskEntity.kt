/*
 * Plain data holder for a client's daily task row; all fields are nullable with defaults, so it
 * can be built with no arguments.
 */
package com.evdabex.data.local.model

data class CarePlanDailyTaskEntity(
    val _id: Int? = 0,
    val client_id: String? = "",
    val reminder_client_id: String? = "",
    val is_checked: Int? = 0,
    val updated_at: String? = "",
    val deleted_at: String? = ""
)
