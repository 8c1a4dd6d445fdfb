package sdk.ekg.repository

import hd.a_2
import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts the unsynced activity levels in the common database and adds them to
 * [numberOfUnsyncedActivityLevels].
 */
internal suspend fun EkgRepository.countUnsyncedActivityLevels(
    numberOfUnsyncedActivityLevels: AtomicInteger
) {
    val result: Int = commonDatabaseDao.countUnsyncedActivityLevels()
    a_2.a.a("Counted ALs $result")
    // Atomic add lets counts from concurrent coroutines accumulate in one counter without lost
    // updates.
    numberOfUnsyncedActivityLevels.getAndAdd(result)
}
