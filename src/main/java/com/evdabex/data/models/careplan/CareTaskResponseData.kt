package com.evdabex.data.models.careplan

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Represents a care task instance with its associated data
 * @property taskInstanceId Unique identifier for this task instance
 * @property planId Identifier of the parent care plan
 * @property type Type of the task
 * @property date Date when the task is scheduled
 * @property scheduledTime Time when the task is scheduled
 * @property status Current status of the task
 * @property completionTime Optional time when the task was completed
 */
data class CareTaskResponseData(
    @SerializedName("taskInstanceId")
    val taskInstanceId: String,

    @SerializedName("planId")
    val planId: String,

    @SerializedName("type")
    val type: String,

    @SerializedName("taskDate")
    val date: String,

    @SerializedName("taskTime")
    val scheduledTime: String,

    @SerializedName("status")
    val status: String,

    @SerializedName("completionTime")
    val completionTime: String? = null
) : Serializable
