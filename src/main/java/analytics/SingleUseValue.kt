/*
 * Wraps a value that takeOnce returns only on its first call, answering null afterwards.
 */
package analytics

open class SingleUseValue<T>(private val content: T) {
    private var consumed = false

    fun takeOnce(): T? {
        return if (consumed) {
            null
        } else {
            consumed = true
            content
        }
    }
}
