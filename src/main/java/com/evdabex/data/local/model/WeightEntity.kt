/*
 * Holds one weight record as a flat set of nullable fields, each defaulting to 0 or an empty
 * string, with weight and height kept as strings.
 */
package com.evdabex.data.local.model

data class WeightEntity(
    val _id: Int? = 0,
    val client_uuid: String? = "",
    val source: String? = "",
    val weight: String? = "",
    val height: String? = "",
    val notes: String? = "",
    val recorded_at: String? = "",
    val recorded_at_offset: Int? = 0,
    val is_healthkit: Int? = 0,
    val is_google_fit: Int? = 0,
    val deleted_at: String? = "",
    val public_id: String? = "",
    val dirty: Int? = 0,
    val starred: Int? = 0
)
