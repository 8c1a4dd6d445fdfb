package http2

class Settings2 {

    // Bit i is set when values[i] has been assigned.
    private var presentMask = 0
    /**
     * Slots for setting ids 0 to 9; bit i of presentMask marks whether slot i holds a value.
     */
    private val values = IntArray(10)

    /**
     * No presence check: an unassigned id returns 0, and an id outside 0..9 throws.
     */
    operator fun get(id: Int): Int {
        return values[id]
    }

    fun getHeaderTableSize(): Int {
        // Mask 0x2 is bit 1, matching values[1]; the other getters test bits 5, 4 and 7 the same
        // way.
        return if (presentMask and 0x2 != 0) values[1] else -1
    }

    fun getMaxFrameSize(): Int {
        return if (presentMask and 0x20 != 0) values[5] else 65535
    }

    fun getMaxConcurrentStreams(): Int {
        return if (presentMask and 0x10 != 0) values[4] else Int.MAX_VALUE
    }

    fun getInitialWindowSize(defaultValue: Int): Int {
        return if (presentMask and 0x80 != 0) values[7] else defaultValue
    }

    fun isSet(id: Int): Boolean {
        val bit = 1 shl id
        return presentMask and bit != 0
    }

    /**
     * Only ids assigned in other overwrite this table; ids other never set keep their current
     * value.
     */
    fun merge(other: Settings2) {
        for (i in 0..9) {
            when {
                other.isSet(i) -> set(i, other[i])
            }
        }
    }

    // Ids outside the table are ignored.
    operator fun set(id: Int, value: Int): Settings2 {
        when {
            id in 0..values.indices.last -> {
                val bit = 1 shl id
                presentMask = presentMask or bit
                values[id] = value
            }
        }
        return this
    }
    fun size(): Int {
        // Counts assigned ids, not slots, so an empty table gives 0.
        return Integer.bitCount(presentMask)
    }

    companion object
}
