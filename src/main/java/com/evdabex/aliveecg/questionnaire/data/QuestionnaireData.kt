/*
 * Groups the heartHealth and personalGoals sections that Gson reads from one questionnaire object.
 */
package com.evdabex.aliveecg.questionnaire.data

import com.google.gson.annotations.SerializedName

data class QuestionnaireData(
    @SerializedName("heartHealth") val heartHealth: HeartHealthRootData,
    @SerializedName("personalGoals") val personalGoals: PersonalGoals
)
