/*
 * Declares an empty sealed class, covariant in its type parameter T.
 */
package app.base

sealed class SealedBase<out T>
