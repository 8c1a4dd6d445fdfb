/*
 * Gson body naming an activity level by id, with an optional note.
 */
package com.evdabex.api

import com.google.gson.annotations.SerializedName

data class ActivityLevelPostEntity(
    @SerializedName("id")
    val id: String,
    @SerializedName("note")
    val note: String?
)
