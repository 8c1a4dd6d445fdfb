package sdk.ekg.repository

import hd.a_2
import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts the unsynced EKGs in the common database and adds them to [numberOfUnsyncedEcgs].
 */
internal suspend fun EkgRepository.countUnsyncedEkgs(numberOfUnsyncedEcgs: AtomicInteger) {
    val result: Int = commonDatabaseDao.countUnsyncedEkgs()
    a_2.a.a("Counted EKGs $result")
    // getAndAdd adds rather than sets, so several counters can share one total.
    numberOfUnsyncedEcgs.getAndAdd(result)
}
