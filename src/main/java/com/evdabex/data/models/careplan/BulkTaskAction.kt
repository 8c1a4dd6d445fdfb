package com.evdabex.data.models.careplan

import com.google.gson.annotations.SerializedName

/**
 * Represents a single task action in a bulk operation
 * @property taskInstanceId Unique identifier of the task instance
 * @property status Current status of the task
 * @property completionTime Time when task was completed
 */
data class BulkTaskAction(
    @SerializedName("taskInstanceId")
    val taskInstanceId: String,

    @SerializedName("status")
    val status: String,

    @SerializedName("completionTime")
    val completionTime: String
)
