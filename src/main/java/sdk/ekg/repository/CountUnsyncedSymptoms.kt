package sdk.ekg.repository

import timber.log.Timber
import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts the unsynced symptoms in the common database and adds them to [numberOfUnsyncedSymptoms].
 */
internal suspend fun EkgRepository.countUnsyncedSymptoms(numberOfUnsyncedSymptoms: AtomicInteger) {
    val result: Int = commonDatabaseDao.countUnsyncedSymptoms()
    Timber.d("Counted Symptoms $result")
    // Adding keeps earlier contents; reset the counter before reuse or totals accumulate.
    numberOfUnsyncedSymptoms.getAndAdd(result)
}
