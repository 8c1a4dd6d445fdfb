/*
 * Shared singleton Locking implementation whose lock and unlock do nothing.
 */
package concurrency.locks

object NoOpLock : Locking {
	override fun lock() {}

	override fun unlock() {}
}
