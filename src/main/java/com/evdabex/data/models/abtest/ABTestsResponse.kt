/*
 * Gson model of a user's A/B test campaigns, where campaigns defaults to an empty list.
 */
package com.evdabex.data.models.abtest

import com.google.gson.annotations.SerializedName

data class ABTestsResponse(@SerializedName("userId") var userId: String? = null,
                                @SerializedName("campaigns") var campaigns: ArrayList<AbTestCampaigns> = arrayListOf())
