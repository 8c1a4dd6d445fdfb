/*
 * Carries a single flow identifier, which Gson serializes under the JSON key "flowId".
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

data class CancellationRequest(
  @SerializedName("flowId") val flowId: String,
)
