/*
 * Holds one health-details snapshot with its five history sections for Gson; _id and dirty are
 * transient, so both Gson and Java serialization leave them out.
 */
package com.evdabex.data.local.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.UUID

/**
 * All parameters default, so a no-argument constructor exists; each new instance, including
 * Gson-built ones, gets a fresh random clientId unless one is supplied.
 */
data class HealthDetailsProgressEntity(
    @Transient
    var _id: Int = 0,
    @SerializedName("publicId")
    var publicId: String? = null,
    @SerializedName("createdAt")
    var createdAt: String = "",
    @SerializedName("updateAt")
    var updateAt: String = "",
    @SerializedName("clientId")
    var clientId: String = UUID.randomUUID().toString(),
    @SerializedName("surgicalHistory")
    var surgicalHistory: SurgicalHistory? = null,
    @SerializedName("medications")
    var medications: Medications? = null,
    @SerializedName("medicalAllergies")
    var medicalAllergies: MedicationAllergies? = null,
    @SerializedName("familyHistory")
    var familyHistory: FamilyHistory? = null,
    @SerializedName("medicalConditions")
    var medicalConditions: MedicalConditions? = null,
    @Transient var dirty: Boolean = false
) : Serializable
