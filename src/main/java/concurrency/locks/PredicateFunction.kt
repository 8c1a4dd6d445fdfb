/*
 * A one-argument function that also offers a Boolean test on its argument.
 */
package concurrency.locks

interface PredicateFunction<P, R> : (P) -> R {
	fun test(p: P): Boolean
}
