/*
 * Groups three lists of screens under snake_case keys, and each list holds its own element type.
 */
package com.evdabex.data.models.codeinfo

import com.google.gson.annotations.SerializedName

data class StatusScreens(
    @SerializedName("connected")
    val connected: List<Connected>,
    @SerializedName("connected_needs_payment")
    val connected_needs_payment: List<ConnectedNeedsPayment>,
    @SerializedName("connection_confirmed")
    val connection_confirmed: List<ConnectionConfirmed>
)
