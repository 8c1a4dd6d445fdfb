/*
 * Converts overread orders between database rows and ContentValues. Cursor.getOverreadOrder reads
 * the oo_-prefixed columns plus unlock_type, turning the stored numeric state code into a state
 * name and a stored millisecond order date into formatted UTC text. OverreadOrder.toContentValues
 * does the reverse: it parses createdAt back to milliseconds and maps state names back to codes.
 * The two state tables must stay in step for a row to read back as it was written. The small
 * extensions derive the order type and state through companion lookups.
 */
package com.evdabex.data.models

import android.content.ContentValues
import android.database.Cursor
import analytics.getBooleanOrNull
import analytics.getIntOrNull
import analytics.getStringOrNull
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

/*
    Mapping methods for Cursor and ContentValues.
 */

fun Cursor.getOverreadOrder(): OverreadOrder {
    // A value that parses as a long is treated as epoch milliseconds and printed in UTC. Any other
    // text is kept as stored, so a date that is already formatted passes through unchanged.
    val dateOfOrder = this.getStringOrNull("oo_date_of_order")?.let { raw ->
        raw.toLongOrNull()?.let { DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZoneUTC().print(it) } ?: raw
    }
    val overreadId = this.getStringOrNull("oo_overread_id")
    val publicId = this.getStringOrNull("oo_public_id")
    val dateOfReport = this.getStringOrNull("oo_date_of_report")
    val statement = this.getStringOrNull("oo_statement")
    val analysisTokens = this.getStringOrNull("oo_analysis_tokens")
    // A missing severity reads as 0 rather than null.
    val severity = this.getIntOrNull("oo_severity") ?: 0
    val ecgId = this.getStringOrNull("oo_ecg_id")
    // These codes mirror doubleState in toContentValues. A null or unlisted code reads as
    // "unknown", and "unknown" writes back as 0.
    val state = when(this.getIntOrNull("oo_state")) {
        3 -> "awaiting_overread"
        2 -> "paid"
        1 -> "awaiting_payment"
        4 -> "complete"
        else -> "unknown"
    }
    val unlockType = this.getStringOrNull("unlock_type")
    val isAutoOverread = this.getBooleanOrNull("oo_is_auto_overread")
    return OverreadOrder(dateOfOrder, overreadId, state, publicId, ecgId, dateOfReport, statement, severity, analysisTokens, unlockType, isAutoOverread)
}

fun OverreadOrder.getOverreadOrderType(): ClinicianReviewOderType {
    return ClinicianReviewOderType.getClinicianReviewOderType(isAutoOverread, unlockType)
}

fun OverreadOrder.getOverreadState(): OverreadState {
    return OverreadState.getOverreadStateFromValue(this.state)
}

fun Cursor.getOverreadType(): OverreadType = OverreadType.fromCursor(this)
/**
 *  This method convert an [OverreadOrder] object to [ContentValues].
 *  @return#[ContentValues] that made with[OverreadOrder].
 */
fun OverreadOrder.toContentValues(): ContentValues {
    val overReadOrderContentValues = ContentValues()

    val fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
    // This uses the same pattern that getOverreadOrder prints with. withZoneRetainFields keeps the
    // parsed clock fields and reads them as UTC. Joda's parseDateTime throws if createdAt does not
    // match the pattern.
    val startTime = fmt.parseDateTime(createdAt).withZoneRetainFields(DateTimeZone.UTC).millis
    val doubleState = when (this.state) {
        "awaiting_overread" -> 3
        "complete" -> 4
        "paid" -> 2
        "awaiting_payment" -> 1
        else -> 0
    }

    overReadOrderContentValues.put("oo_ecg_id", this.ecgPublicId)
    overReadOrderContentValues.put("oo_public_id", this.publicId)
    overReadOrderContentValues.put("oo_overread_id", this.overreadTypePublicId)
    overReadOrderContentValues.put("oo_state", doubleState)
    overReadOrderContentValues.put("oo_is_auto_overread",this.isAutoOverread)
    // The order date is stored as milliseconds, and getOverreadOrder formats it back to text when
    // reading.
    overReadOrderContentValues.put("oo_date_of_order", startTime)
    overReadOrderContentValues.put("oo_date_of_report", this.reportDate)
    overReadOrderContentValues.put("oo_statement", this.statement)
    overReadOrderContentValues.put("oo_severity", this.severity)
    overReadOrderContentValues.put("oo_analysis_tokens", this.analysisTokens)
    overReadOrderContentValues.put("unlock_type", this.unlockType)

    return overReadOrderContentValues
}
