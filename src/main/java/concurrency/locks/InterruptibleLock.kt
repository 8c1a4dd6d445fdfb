package concurrency.locks

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * {LockWrapper} with interruptible lock wait behavior.
 * Periodically checks for cancellation using {checkCancelled}.
 * {@link InterruptedException}s are handled via {interruptHandler}.
 */
class InterruptibleLock(
	lock: Lock, // passed on to the superclass constructor
	private val checkCancelled: Runnable,
	private val interruptHandler: (InterruptedException) -> Unit,
) : LockWrapper(lock) {

	constructor(checkCancelled: Runnable, interruptHandler: (InterruptedException) -> Unit) : this (
		ReentrantLock(),
		checkCancelled,
		interruptHandler
	)

	override fun lock() {
		try {
			// Waits in 50 ms slices so checkCancelled runs between attempts, up to about 20 times
			// per second of waiting.
			while (!_lock.tryLock(50, TimeUnit.MILLISECONDS)) {
				checkCancelled.run()
			}
		} catch (e: InterruptedException) {
			// After an interrupt the lock is not held on return; the handler decides how to
			// proceed.
			interruptHandler(e)
		}
	}
}
