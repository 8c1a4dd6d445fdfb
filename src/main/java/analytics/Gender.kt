package analytics

/**
 * A profile's or a recording's gender as stored: 0 female, 1 male, 2 not given.
 */
enum class Gender(val code: Int, private val label: String) {
    FEMALE(0, "female"),
    MALE(1, "male"),
    UNKNOWN(2, "unknown");

    override fun toString() = label

    companion object {
        fun fromCode(code: Int): Gender = values().firstOrNull { it.code == code } ?: UNKNOWN

        fun fromValue(value: Int): Gender = fromCode(value)
    }
}
