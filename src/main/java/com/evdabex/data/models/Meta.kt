/*
 * Maps the JSON "clientId" and "id" keys to client and server ids.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

data class Meta(
    @SerializedName("clientId")
    var clientId: String,
    @SerializedName("id")
    var serverId: String
)
