package com.evdabex.data.models.careplan

import com.google.gson.annotations.SerializedName

/**
 * Request wrapper for bulk task operations
 * @property actions List of individual task actions to be performed
 */
data class BulkTaskRequest(
    @SerializedName("actions")
    val actions: List<BulkTaskAction>
)
