/*
 * Names a one-argument function type from P to R, with no added members.
 */
package concurrency.locks

interface Transformer<P, R> : (P) -> R
