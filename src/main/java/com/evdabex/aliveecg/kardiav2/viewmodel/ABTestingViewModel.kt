/*
 * Looks up an A/B test campaign by name and passes it on only if it is allowed to open in a web
 * view.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel

import androidx.lifecycle.ViewModel
import com.evdabex.data.models.abtest.AbTestCampaigns
import abtest.AbTestRepository

class ABTestingViewModel(
    private var abTestRepository: AbTestRepository = AbTestRepository()
) : ViewModel() {

    fun findWebViewCampaign(abTestCampaignName: String?): AbTestCampaigns? {

        // A null name is passed straight to the repository, and no match ends the lookup with
        // null.
        val campaignData = abTestRepository.fetchCampaigns(abTestCampaignName) ?: return null

        return if(campaignData.canOpenWebView()){
            campaignData
        } else {
            null
        }
    }
}
