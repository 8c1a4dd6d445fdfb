package select

import kotlin.coroutines.CoroutineContext

/**
 * A select operation that clauses report to.
 */
interface SelectInstance<R> {
    /**
     * Stores the internal result of the selected clause.
     */
    fun setResult(internalResult: Any?)

    /**
     * Tries to select the clause with [clauseObject]; returns true when it was selected.
     */
    fun trySelect(clauseObject: Any?, result: Any?): Boolean

    /**
     * Passed to a segment's onCancellation when a clause registered through a segment is cleaned
     * up.
     */
    val context: CoroutineContext

}
