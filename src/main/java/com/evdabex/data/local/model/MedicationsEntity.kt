/*
 * Holds one medication record for JSON mapping with Gson; the transient row id and dirty flag stay
 * out of JSON, while the other fields keep their serialized names.
 */
package com.evdabex.data.local.model

import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * Unless one is passed in, each instance gets a new random UUID string as clientId.
 */
data class MedicationsEntity(
    @Transient
    var _id: Int = 0,
    @SerializedName("clientId") var clientId: String = UUID.randomUUID().toString(),
    @SerializedName("createdAt") var createdAt: String? = null,
    @SerializedName("deletedAt") var deletedAt: String? = null,
    @SerializedName("dosage") var dosage: String? = null,
    @SerializedName("dosageUnit") var dosageUnit: String? = null,
    @SerializedName("drugName") var drugName: String? = null,
    @SerializedName("publicId") var publicId: String? = null,
    @SerializedName("updatedAt") var updatedAt: String? = null,
    @Transient var dirty: Boolean = false
)
