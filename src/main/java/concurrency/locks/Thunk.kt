/*
 * Names a no-argument function type returning T, with no members of its own.
 */
package concurrency.locks

interface Thunk<T> : () -> T
