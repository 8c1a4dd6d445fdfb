/*
 * Gson model for a care provider, with each JSON key matching its property name; only id, phone
 * and email may be absent.
 */
package com.evdabex.aliveecg.questionnaire.data

import com.google.gson.annotations.SerializedName

data class PhysicianData(
    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("providerTypeKey")
    var providerTypeKey: String,

    @SerializedName("providerName")
    var providerName: String,

    @SerializedName("providerPhoneNumber")
    val providerPhoneNumber: String? = null,

    @SerializedName("providerEmail")
    val providerEmail: String? = null,

) {
    companion object {
        /**
         * providerTypeKey value that marks a physician entry.
         */
        const val PROVIDER_TYPE_KEY_PHYSICIAN = "primarycare"
    }
}
