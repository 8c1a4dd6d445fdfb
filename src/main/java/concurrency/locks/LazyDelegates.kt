/*
 * Lets CheckedSupplier and Thunk back a Kotlin by-delegated property, invoking them again on every
 * read.
 */
package concurrency.locks

import kotlin.reflect.KProperty

operator fun <T> CheckedSupplier<out T>.getValue(thisRef: Any?, property: KProperty<*>): T = invoke()
operator fun <T> Thunk<out T>.getValue(thisRef: Any?, property: KProperty<*>): T = invoke()
