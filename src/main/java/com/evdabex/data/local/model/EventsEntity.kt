/*
 * Plain mutable event record with no behaviour of its own.
 */
package com.evdabex.data.local.model

/**
 * All fields default, so EventsEntity() gives zeros, empty strings and a null ev_sql_date.
 */
data class EventsEntity(
    var _id: Int? = 0,
    var ev_date: Long? = 0,
    var ev_sql_date: String? = null,
    var ev_date_timezone_offset: Int? = 0,
    var ev_public_id: String? = "",
    var ev_local_id: String? = "",
    var ev_note: String? = "",
    var ev_sync_status: Int = 0,
    var ev_dirty: Int = 0,
    var ev_deleted: Int = 0,
    var ev_last_modified: Int = 0,
)
