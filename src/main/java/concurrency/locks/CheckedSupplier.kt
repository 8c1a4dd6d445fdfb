/*
 * Marks a no-argument value supplier that can also report whether it is ready.
 */
package concurrency.locks

interface CheckedSupplier<T> : () -> T {
	fun isReady(): Boolean
}
