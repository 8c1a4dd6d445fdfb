package abtest

import com.evdabex.data.abtests.source.local.ABTestLocalDataSource
import com.evdabex.data.models.abtest.AbTestCampaigns

/**
 * Finds A/B test campaigns among those that ABTestLocalDataSource keeps in the preferences.
 */
class AbTestRepository(private val localDataSource: ABTestLocalDataSource = ABTestLocalDataSource()) {

    /** The first stored campaign with the given name, or null when none has it. */
    fun fetchCampaigns(abTestName: String?): AbTestCampaigns? {
        return localDataSource.getAbTests()?.firstOrNull { it.name == abTestName }
    }
}
