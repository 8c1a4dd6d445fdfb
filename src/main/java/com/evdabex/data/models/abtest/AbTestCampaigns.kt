/*
 * Describes one A/B test campaign read by Gson and decides whether it may be shown. It can be
 * shown only when its start and end window contains the current time and its url is not empty.
 */
package com.evdabex.data.models.abtest

import com.google.gson.annotations.SerializedName

data class AbTestCampaigns(@SerializedName("id") var id: Int? = null,
                                @SerializedName("abTestVersion") var abTestVersion: Int? = null,
                                @SerializedName("name") var name: String? = null,
                                @SerializedName("description") var description: String? = null,
                                @SerializedName("url") var url: String? = null,
                                @SerializedName("startDate") var startDate: Long = 0,
                                @SerializedName("endDate") var endDate: Long = 0,
                                @SerializedName("status") var status: String? = null){
    fun canOpenWebView() : Boolean {
        return isCampaignActive() && !url.isNullOrEmpty()
    }

    /**
     * Both bounds are inclusive and compared as epoch milliseconds. With the default endDate of
     * zero, every current time fails the check, so the campaign is inactive.
     */
    fun isCampaignActive() : Boolean {
        val now = System.currentTimeMillis()
        return now <= endDate && startDate <= now
    }
}
