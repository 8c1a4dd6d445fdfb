/*
 * Carries three boolean flags that Gson reads from and writes to snake_case JSON keys.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

data class IxdadexOption (
    @SerializedName("is_ixdadex") var isIxdadex: Boolean,
    @SerializedName("initial_ixdadex_optin") var initialIxdadexOptin: Boolean,
    @SerializedName("accepted_ixdadex_tos") var acceptedIxdadexTos: Boolean

)
