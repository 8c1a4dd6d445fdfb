package analytics

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Gives the dispatcher that a view model's blocking work runs on, so callers can pass another.
 */
interface DispatcherProvider {
    fun getDispatcher(): CoroutineDispatcher
}

/** Runs the work on the IO dispatcher. */
class DefaultDispatcherProvider : DispatcherProvider {
    override fun getDispatcher(): CoroutineDispatcher = Dispatchers.IO
}
