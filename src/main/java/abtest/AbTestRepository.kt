package abtest

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evdabex.data.abtests.source.local.ABTestLocalDataSource
import com.evdabex.data.models.abtest.AbTestCampaigns

/**
 * Finds A/B test campaigns among those that ABTestLocalDataSource keeps in the preferences.
 */
class AbTestRepository(private val localDataSource: ABTestLocalDataSource = ABTestLocalDataSource()) {

    private val changedFlag = MutableLiveData<Boolean>()

    /** The first stored campaign with the given name, or null when none has it. */
    fun fetchCampaigns(abTestName: String?): AbTestCampaigns? {
        return localDataSource.getAbTests()?.firstOrNull { it.name == abTestName }
    }

    /** Drops the stored campaigns and marks the A/B test data as changed. */
    fun clear() {
        localDataSource.saveAbTests(ArrayList())
        localDataSource.setAbTestsChanged(true)
        changedFlag.postValue(true)
    }

    /** Whether the stored A/B test data has changed, starting from the stored flag. */
    fun observeFlag(): LiveData<Boolean> {
        changedFlag.postValue(localDataSource.isAbTestsChanged())
        return changedFlag
    }
}
