/*
 * Wraps a Lock, a new ReentrantLock by default, and forwards each Locking call straight to it.
 */
package concurrency.locks

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * Basic {Lock} wrapper implementing {Locking}.
 */
open class LockWrapper(private val lock: Lock = ReentrantLock()) : Locking {

	/**
	 * Gives subclasses access to the wrapped lock.
	 */
	protected val _lock: Lock
		get() = lock

	override fun lock() {
		lock.lock()
	}

	override fun unlock() {
		lock.unlock()
	}
}
