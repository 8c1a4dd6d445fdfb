/*
 * Posts locally dirty medication history to the web service and writes each returned record back
 * through EcgCursorFactory. The work blocks, so syncMedicationsAsync wraps it in a Flowable that
 * runs it on subscription.
 */
package app.repository

import app.data.EcgCursorFactory
import app.webapp.WebAppService
import com.evdabex.aliveecg.UserProfile
import com.evdabex.data.local.model.MedicationsEntity
import io.reactivex.Flowable
import retrofit2.adapter.rxjava2.Result

internal object MedicationsSync {
    private fun postMedications(medicationsList: List<MedicationsEntity>): Result<List<MedicationsEntity>>? {
        // blockingGet holds the calling thread until the post completes.
        return WebAppService.getInstance().kardiaService().postMedicationsSingle("RestController.autoAuthtoken", UserProfile.load().publicId, medicationsList).blockingGet()
    }

    private fun syncMedications(): Boolean {
        val medList = EcgCursorFactory().dirtyMedicationHistory
        // Returns true only when there was at least one dirty record and the response was
        // successful, even if the body is null. An empty or null list, a null result or an
        // unsuccessful response gives false.
        if (medList != null && medList.size > 0) {
            val postResult = postMedications(medList)
            if (postResult != null && postResult.response()?.isSuccessful() == true) {
                val medRecords = postResult.response()?.body()
                if (medRecords != null) {
                    for (med in medRecords) {
                        EcgCursorFactory().updateMedicationHistory(med)
                    }
                }
                return true
            }
        }
        return false
    }

    fun syncMedicationsAsync(): Flowable<Boolean> {
        return Flowable.fromCallable({syncMedications()})
    }
}
