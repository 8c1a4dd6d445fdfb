package com.evdabex.data.models.careplan

import com.google.gson.annotations.SerializedName

/**
 * Represents a task in the legacy care plan system
 * @property clientId Unique identifier of the client
 * @property taskDate Date when the task was scheduled
 * @property taskUpdatedAt Timestamp of the last update to the task
 * @property taskTime Time when the task is scheduled
 * @property status Current status of the task
 * @property planPublicId Public identifier of the associated care plan
 */
data class LegacyTask(
    @SerializedName("clientId")
    val clientId: String,

    @SerializedName("taskDate")
    val taskDate: String,

    @SerializedName("taskUpdatedAt")
    val taskUpdatedAt: String,

    @SerializedName("taskTime")
    val taskTime: String,

    @SerializedName("status")
    val status: String,

    @SerializedName("planId")
    val planPublicId: String
)
