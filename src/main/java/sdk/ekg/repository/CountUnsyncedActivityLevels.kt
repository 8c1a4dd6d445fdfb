package sdk.ekg.repository

import timber.log.Timber
import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts the unsynced activity levels in the common database and adds them to
 * [numberOfUnsyncedActivityLevels].
 */
internal suspend fun EkgRepository.countUnsyncedActivityLevels(
    numberOfUnsyncedActivityLevels: AtomicInteger
) {
    val result: Int = commonDatabaseDao.countUnsyncedActivityLevels()
    Timber.d("Counted ALs $result")
    // Atomic add lets counts from concurrent coroutines accumulate in one counter without lost
    // updates.
    numberOfUnsyncedActivityLevels.getAndAdd(result)
}
