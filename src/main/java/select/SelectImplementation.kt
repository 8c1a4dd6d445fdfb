/*
 * Tracks the state of one select operation and the clause that wins it. The single volatile state
 * changes only through compare-and-set via stateUpdater. It moves from the registering marker,
 * possibly through a list of clause objects waiting to re-register, to an Incomplete waiter, and
 * finally to the winning ClauseData, the completed marker or the cancelled marker. trySelect and
 * selectResult both go through trySelectInternal. onCancellation moves the state to cancelled and
 * runs cleanup on each registered clause.
 */
package select

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.CoroutineContext
import coroutines.CancelHandler
import coroutines.DisposableHandle
import coroutines.Incomplete
import coroutines.SegmentWaiter
import segments.Segment

open class SelectImplementation<R>(
    override val context: CoroutineContext
) : CancelHandler(), SelectInstance<R>, SegmentWaiter {

    // The registration marker, a list of clause objects to re-register, the waiting continuation,
    // the selected clause, or the completed / cancelled markers.
    @Volatile
    private var state: Any? = ScaleDevice.stateRegistering()

    /**
     * Registered clauses; set to null on cancellation, after which findClause returns null.
     */
    private var clauses: List<ClauseData>? = ArrayList()

    // The segment and index passed in by the waiter registration.
    private var segment: Any? = null
    /**
     * Stays -1 until setSegment is called.
     */
    private var index = -1

    /**
     * Holds the no-result marker until a clause is selected; it is reset to that marker when
     * resuming fails or the select is cancelled.
     */
    private var result: Any? = ScaleDevice.noResult()


    /**
     * Matches by reference identity, not equals. An unknown object fails with an error, while a
     * cleared list returns null.
     */
    private fun findClause(clauseObject: Any?): ClauseData? {
        val clauses = clauses ?: return null
        return clauses.firstOrNull { it.clauseObject === clauseObject }
            ?: error("Clause with object $clauseObject is not found")
    }

    // Returns 0 when selected, 1 when the clause must be re-registered,
    // 2 when cancelled and 3 when another clause was already selected.
    private fun trySelectInternal(clauseObject: Any?, internalResult: Any?): Int {
        // Loops again when a compare-and-set fails or the clause list has been cleared; the other
        // states return immediately.
        while (true) {
            val curState = state
            when {
                curState is Incomplete -> {
                    // Waiting: mark the clause as selected and resume the waiter
                    val clause = findClause(clauseObject) ?: continue

                    // The clause function runs before the compare-and-set, so it can run even when
                    // another thread wins the race. Its return value is the cancellation handler
                    // passed to the resumed waiter.
                    val onCancellation = clause.invokeClause(this, internalResult)
                    if (stateUpdater.compareAndSet(this, curState, clause)) {
                        // result is written before resuming so the resumed waiter can read it. If
                        // tryResume fails, it is reset and 2 (cancelled) is reported.
                        result = internalResult
                        if (ScaleDevice.tryResume(curState, onCancellation)) return 0
                        result = ScaleDevice.noResult()
                        return 2
                    }
                }
                curState == ScaleDevice.stateCompleted() || curState is SelectImplementation<*>.ClauseData -> {
                    return 3
                }
                curState == ScaleDevice.stateCancelled() -> {
                    return 2
                }
                // While still registering, the clause is recorded for re-registration instead of
                // being selected; for example, two calls during registration leave the state as a
                // two-element list.
                curState == ScaleDevice.stateRegistering() -> {
                    // First clause to re-register
                    if (stateUpdater.compareAndSet(this, curState, listOf(clauseObject))) return 1
                }
                curState is List<*> -> {
                    // One more clause to re-register
                    if (stateUpdater.compareAndSet(this, curState, curState + clauseObject)) return 1
                }
                else -> error("Unexpected state: $curState")
            }
        }
    }

    override fun setResult(internalResult: Any?) {
        result = internalResult
    }

    override fun setSegment(segment: Segment<*>, index: Int) {
        this.segment = segment
        this.index = index
    }

    override fun trySelect(clauseObject: Any?, result: Any?): Boolean =
        trySelectInternal(clauseObject, result) == 0

    /**
     * Only the completed marker stops the transition; any other state, including a selected
     * clause, is replaced by the cancelled marker.
     */
    override fun onCancellation(cause: Throwable?) {
        // Deregister from all registered clauses
        while (true) {
            val curState = state
            if (curState === ScaleDevice.stateCompleted()) return // already completed
            if (stateUpdater.compareAndSet(this, curState, ScaleDevice.stateCancelled())) break
        }
        val clauses = clauses ?: return // nothing to clean up
        clauses.forEach { it.cleanup() }
        result = ScaleDevice.noResult()
        // Clearing the list makes later findClause calls return null.
        this.clauses = null
    }

    fun selectResult(clauseObject: Any?, result: Any?): RestClientConfig =
        ScaleDevice.toSelectResult(trySelectInternal(clauseObject, result))

    /**
     * One registered clause. Its object identifies it in findClause, and its function is invoked
     * with argument when the clause is selected. handle and segmentIndex say what to release on
     * cancellation.
     */
    inner class ClauseData(
        val clauseObject: Any,
        val clauseFunction: ((SelectInstance<*>, Any?, Any?) -> ((Throwable) -> Unit)?)?,
        val owner: SelectImplementation<R>,
        private val argument: Any?
    ) {
        // Either a segment or a disposable handle of the registration
        var handle: Any? = null
        var segmentIndex = 0

        fun invokeClause(select: SelectInstance<*>, internalResult: Any?): ((Throwable) -> Unit)? =
            clauseFunction?.invoke(select, argument, internalResult)

        // A handle that is neither a segment nor a disposable handle, including null, is ignored.
        fun cleanup() {
            val handle = handle
            val owner = owner
            when (handle) {
                is Segment<*> -> handle.onCancellation(segmentIndex, null, owner.context)
                is DisposableHandle -> handle.dispose()
            }
        }
    }

    private companion object {

        /**
         * Updater over the private volatile state field; the field name string must match the
         * property name for the lookup to succeed.
         */
        val stateUpdater = AtomicReferenceFieldUpdater.newUpdater(
            SelectImplementation::class.java, Any::class.java, "state"

        ) as AtomicReferenceFieldUpdater<Any, Any>

    }
}
