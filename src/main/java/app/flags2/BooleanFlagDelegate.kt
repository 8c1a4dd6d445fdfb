/*
 * Exposes one bit of an Int property on Node as a read-only Boolean property delegate.
 */
package app.flags2

import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

class BooleanFlagDelegate<Node>(private val flags: KProperty1<Node, Int>, private val flag: Flag) {
    private val mask = 1 shl flag.offset

    /**
     * Rejects any flag that is not one bit equal to 1, such as bitWidth 2 or value 0.
     */
    init {
        if (flag.bitWidth != 1 || flag.value != 1) {
            throw IllegalArgumentException("BooleanFlagDelegate can work only with boolean flags (bitWidth = 1 and value = 1), but $flag was passed")
        }
    }

    operator fun getValue(thisRef: Node, property: KProperty<*>): Boolean = flag.matches(flags.get(thisRef))
}
