@file:JvmName("RoundingUtils")
@file:JvmMultifileClass

package app.math

/**
 * Rounds to the nearest Int.
 *
 * Values beyond the Int range are coerced to Int.MAX_VALUE or Int.MIN_VALUE, as appropriate.
 * A NaN value results in an IllegalArgumentException.
 */
fun Double.roundToInt(): Int {
    require(!isNaN()) { "Cannot round NaN value." }
    return when {
        // Clamp first, since toInt on the Long from Math.round would wrap.
        this > Int.MAX_VALUE -> Int.MAX_VALUE
        this < Int.MIN_VALUE -> Int.MIN_VALUE
        else -> Math.round(this).toInt()
    }
}

fun Float.roundToInt(): Int {
    require(!isNaN()) { "Cannot round NaN value." }
    // Math.round on a Float already saturates to the Int range.
    return Math.round(this)
}
