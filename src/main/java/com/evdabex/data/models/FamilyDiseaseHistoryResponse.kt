/*
 * Gson wrapper that maps the JSON diseases array to family history entries.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

data class FamilyDiseaseHistoryResponse(
        @SerializedName("diseases")
        var diseasesList: List<FamilyDiseaseHistory>? = null
)
