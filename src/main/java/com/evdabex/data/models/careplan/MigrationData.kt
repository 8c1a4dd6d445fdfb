/*
 * Gson-mapped payload holding legacy tasks under the legacyTasks key.
 */
package com.evdabex.data.models.careplan

import com.google.gson.annotations.SerializedName

data class MigrationData(
    @SerializedName("legacyTasks")
    val legacyTasks: List<LegacyTask>
)
