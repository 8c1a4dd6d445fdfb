/*
 * The three closed cell states the adapter styles. Each one overrides the data-object toString
 * with a shorter name.
 */
package app.streak

sealed class StreakState {
    data object StreakUnchecked : StreakState() {
        override fun toString() = "Unchecked"
    }

    data object StreakCurrent : StreakState() {
        override fun toString() = "Current"
    }

    data object StreakChecked : StreakState() {
        override fun toString() = "Checked"
    }
}
