/*
 * Wraps goal entries under the JSON key data for Gson mapping.
 */
package com.evdabex.aliveecg.questionnaire.data

import com.google.gson.annotations.SerializedName

data class PersonalGoals(
    @SerializedName("data") val data: ArrayList<PersonalGoalData>
)
