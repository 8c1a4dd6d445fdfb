/*
 * One month cell: the label text shown and its streak state.
 */
package app.streak

data class StreakItems(val monthlyStreak: String, val streakState: StreakState)
