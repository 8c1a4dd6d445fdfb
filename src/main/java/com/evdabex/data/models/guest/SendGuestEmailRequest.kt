/*
 * Carries a guest's email and two consent flags, serialized by Gson under the listed keys.
 */
package com.evdabex.data.models.guest

import com.google.gson.annotations.SerializedName

data class SendGuestEmailRequest(
    @SerializedName("email")
    val email: String,
    @SerializedName("consentEKG")
    val consentEKG: Boolean,
    @SerializedName("consentMarketing")
    val consentMarketing: Boolean
)
