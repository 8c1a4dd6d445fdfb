/*
 * Gson-mapped reply carrying a url string and a jwt string, both reassignable.
 */
package com.evdabex.data.models.fcm

import com.google.gson.annotations.SerializedName

data class PromoRegistrationResponse(@SerializedName("url") var url: String,
                                     @SerializedName("jwt") var jwt: String)
