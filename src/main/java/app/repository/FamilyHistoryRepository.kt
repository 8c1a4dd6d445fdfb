package app.repository

import app.webapp.WebAppService
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.UserProfile
import com.evdabex.data.models.FamilyDiseaseHistoryResponse
import io.reactivex.Flowable
import retrofit2.adapter.rxjava2.Result

/**
 * Helper class to expose the familly history upload functions in a convenient object
 *
 *
 * The one notable function is uploadAsync which will attempt to send the cached information to the servier
 */
object FamilyHistoryRepository {

    /**
     * Blocks the calling thread until the response arrives. The current profile's public id is
     * sent as the key.
     */
    fun fetchFamilyHistory(): Result<FamilyDiseaseHistoryResponse> {
        val p = WebAppService.getInstance().kardiaService()
        var restController = "RestController.autoAuthtoken"
        val consultKey = UserProfile.load().publicId
        return p.getFamilyHistoryDiseaseHistory(restController, consultKey).blockingGet()
    }

    /**
     * returns the cached family disease history, or null if there is none
     */
    fun loadCachedHistory(): FamilyDiseaseHistoryResponse? {
        return AppPreferencesActivity.getFamilyDiseaseHistory()
    }

    /**
     * Post the given family history information
     */
    fun postFamilyHistory(
        familyDiseaseHistoryResponse: FamilyDiseaseHistoryResponse
    ): Result<FamilyDiseaseHistoryResponse>? {
        val p = WebAppService.getInstance().kardiaService()
        val restController = "RestController.autoAuthtoken"
        val consultKey = UserProfile.load().publicId
        return p.postFamilyHistoryDiseaseHistory(
            restController, consultKey,
            familyDiseaseHistoryResponse
        )
            .blockingGet()
    }

    /**
     * save the given family disease history object to the shared preferences
     */
    fun saveFamilyHistory(familyDiseaseHistory: FamilyDiseaseHistoryResponse?) {
        AppPreferencesActivity.setFamilyDiseaseHistory(familyDiseaseHistory)
    }

    /**
     * retry the upload of the pending family disease history, if any
     */
    fun uploadAsync(): Flowable<Boolean> {
        return Flowable.fromCallable {
            // post the cached family disease history while a sync is pending
            if (AppPreferencesActivity.isSyncFamilyDiseaseHistory()) {
                val familyDiseaseHistoryResponse = loadCachedHistory()
                // If the flag is set but no history is cached, the flag stays set and false is
                // emitted.
                if (familyDiseaseHistoryResponse != null) {
                    val result = postFamilyHistory(familyDiseaseHistoryResponse)

                    // A null result or a non-2xx response counts as failure.
                    if (result?.response()?.isSuccessful == true) {
                        // saving to server worked. Unset the flag
                        AppPreferencesActivity.setSyncFamilyDiseaseHistory(false)
                        return@fromCallable true
                    }
                }
            }
            false
        }
    }
}
