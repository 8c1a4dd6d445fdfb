/*
 * Read-only delegate that decodes bits of an Int property into an enum constant through a proto
 * field spec.
 */
package app.flags2

import kotlin.enums.EnumEntries
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

class EnumFlagDelegate<Node, E: Enum<E>>(
    private val flags: KProperty1<Node, Int>,
    private val protoSet: ProtoFieldSpec<out ProtoEnumValue>,
    private val entries: EnumEntries<E>,
    private val flagValues: List<Flag>,
) {
    /**
     * The decoded number indexes entries by ordinal, so an out-of-range number throws.
     */
    operator fun getValue(thisRef: Node, property: KProperty<*>): E = entries[protoSet.get(flags.get(thisRef)).number]
}
