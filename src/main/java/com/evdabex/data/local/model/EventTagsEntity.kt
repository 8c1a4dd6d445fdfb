/*
 * Pairs an event local id with a tag row id; each field defaults to zero.
 */
package com.evdabex.data.local.model

data class EventTagsEntity(
    val _id: Int? = 0,
    val et_event_local_id: Int? = 0,
    val et_tag_row_id: Int? = 0
)
