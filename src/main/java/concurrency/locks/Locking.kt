/*
 * Defines a lock/unlock contract. The factory returns an InterruptibleLock only when both
 * callbacks are non-null, and a plain LockWrapper otherwise.
 */
package concurrency.locks

interface Locking {
	fun lock()
	fun unlock()

	companion object LockFactory {
		fun create(checkCancelled: Runnable?, interruptHandler: ((InterruptedException) -> Unit)?): LockWrapper =
			if (checkCancelled != null && interruptHandler != null) {
				InterruptibleLock(checkCancelled, interruptHandler)
			} else {
				LockWrapper()
			}
	}
}
