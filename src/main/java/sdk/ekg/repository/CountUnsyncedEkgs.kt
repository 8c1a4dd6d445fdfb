package sdk.ekg.repository

import timber.log.Timber
import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts the unsynced EKGs in the common database and adds them to [numberOfUnsyncedEcgs].
 */
internal suspend fun EkgRepository.countUnsyncedEkgs(numberOfUnsyncedEcgs: AtomicInteger) {
    val result: Int = commonDatabaseDao.countUnsyncedEkgs()
    Timber.d("Counted EKGs $result")
    // getAndAdd adds rather than sets, so several counters can share one total.
    numberOfUnsyncedEcgs.getAndAdd(result)
}
