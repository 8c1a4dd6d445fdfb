/*
 * Gson-mapped goal entry; only selected is a var, so it can be toggled in place.
 */
package com.evdabex.aliveecg.questionnaire.data

import com.google.gson.annotations.SerializedName

data class PersonalGoalData(
    @SerializedName("id") val id: String,
    @SerializedName("selected") var selected: Boolean,
    @SerializedName("text") val text: String
)
