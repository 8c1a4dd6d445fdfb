/*
 * Gson model for one family disease history entry, with its dates kept as unparsed strings.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and keys missing from the
 * JSON stay null.
 */
data class FamilyDiseaseHistory(
        @SerializedName("familyMembers")
        var familyMembers: String? = null,

        @SerializedName("name")
        var name: String? = null,

        @SerializedName("displayName")
        var displayName: String? = null,

        @SerializedName("toggle")
        var toggle: Boolean? = null,

        @SerializedName("createdAt")
        var createdAt: String? = null,

        @SerializedName("recordedAt")
        var recordedAt: String? = null,

        @SerializedName("timeOffset")
        var recordedAtOffset: Int? = null,

        @SerializedName("updatedAt")
        var updatedAt: String? = null


)
