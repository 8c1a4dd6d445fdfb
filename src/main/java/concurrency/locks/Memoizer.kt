/*
 * Contract that maps a key plus a value supplier to a value of type V.
 */
package concurrency.locks

interface Memoizer<K, V> {
	fun computeIfAbsent(key: K, supplier: () -> V): V
}
