/*
 * Describes a value held in bitWidth bits at offset inside an Int, and can test or write that
 * value.
 */
package app.flags2

class Flag(
    val offset: Int,
    val bitWidth: Int,
    val value: Int
): FlagBase() {
    constructor(field: ProtoFieldSpec<*>, value: Int) : this(field.offset, field.bitWidth, value)
    constructor(field: ProtoBooleanField) : this(field, 1)

    override fun matches(flags: Int): Boolean {
        val mask = (1 shl bitWidth) - 1
        return ((flags ushr offset) and mask) == value
    }

    fun applyTo(flags: Int): Int {
        val mask = (1 shl bitWidth) - 1
        val flagValue = value shl offset
        // Clears the field's bits, then adds the shifted value. For example, offset 2, width 2 and
        // value 3 applied to 0 gives 12.
        return (flags and (mask shl offset).inv()) + flagValue
    }
}
