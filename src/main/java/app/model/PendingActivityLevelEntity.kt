/*
 * Pairs an activity level id and an optional note with ekgLocalId; rowId defaults to 0.
 */
package app.model

data class PendingActivityLevelEntity(
    val rowId: Long = 0,
    val ekgLocalId: String,
    val id: String,
    val note: String?
)
