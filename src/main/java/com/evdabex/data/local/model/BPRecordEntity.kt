/*
 * Holds one BP record; its contents stay a raw string in json_data, with deleted kept as an Int.
 */
package com.evdabex.data.local.model

data class BPRecordEntity(
    val _id: Int? = 0,
    val public_id: String? = "",
    val client_uuid: String? = "",
    val recorded_at: String? = "",
    val recorded_at_offset: Int? = 0,
    val deleted : Int? = 0,
    val json_data: String? = ""
)
