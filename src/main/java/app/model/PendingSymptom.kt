package app.model

/**
 * A symptom picked for a recording that is not uploaded yet (table `pending_symptom`).
 */
data class PendingSymptom(
    val rowId: Long = 0,
    val ekgLocalId: String,
    val id: String,
    val note: String?
)
