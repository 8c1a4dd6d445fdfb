/*
 * Gson-serialized request body pairing an effective date string with the replacement care plan
 * task schedule.
 */
package com.evdabex.data.models.careplan

import com.evdabex.data.models.CarePlanTask
import com.google.gson.annotations.SerializedName

data class UpdateTaskRequest(
    @SerializedName("effectiveDate")
    val effectiveDate: String,

    @SerializedName("newSchedule")
    val newSchedule: CarePlanTask
)
