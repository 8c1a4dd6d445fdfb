/*
 * Maps a medication allergies record between a database row and an object that Gson serializes.
 * fromCursor reads a row into an entity, and toContentValues writes one back using the same column
 * names. The _id and dirty fields are transient, so Gson skips them and only the columns carry
 * them. getRecordedDateTime shows a stored timestamp in the zone given by timeOffset seconds.
 */
package com.evdabex.data.local.model

import android.content.ContentValues
import android.database.Cursor

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date
import java.util.TimeZone
import java.util.UUID

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * This entity will store the medication allergies information in a database
 */
data class MedicationAllergiesEntity(
        @Transient var _id: Int = 0,
        @SerializedName("clientId") var clientId: String = UUID.randomUUID().toString(),
        @SerializedName("publicId") var publicId: String? = null,
        @SerializedName("createdAt")
        var createdAt: String? = null,
        @SerializedName("updatedAt")
        var updatedAt: String? = createdAt,
        @SerializedName("deletedAt")
        var deletedAt: String? = null,
        @SerializedName("recordedAt")
        var recordedAt: String? = updatedAt,
        @SerializedName("timeOffset")
        var timeOffset: Int = TimeZone.getDefault().getOffset(Date().time)/1000,
        @SerializedName("medication_allergies")
        var medicationAllergies: String? = null,
        @SerializedName("dirty") @Transient var dirty: Boolean = false) : Serializable {

    companion object {
        /**
         * Starts from a default entity, which has a random clientId and the device's current
         * offset, then overwrites every field from the cursor's current row. The caller must have
         * moved the cursor onto a row first.
         */
        fun fromCursor(cursor: Cursor): MedicationAllergiesEntity {
            val m = MedicationAllergiesEntity()
            m.publicId = cursor.getString(cursor.getColumnIndexOrThrow("publicId"))
            m.clientId = cursor.getString(cursor.getColumnIndexOrThrow("clientId"))
            m.createdAt = cursor.getString(cursor.getColumnIndexOrThrow("createdAt"))
            m.updatedAt = cursor.getString(cursor.getColumnIndexOrThrow("updatedAt"))
            m.deletedAt = cursor.getString(cursor.getColumnIndexOrThrow("deletedAt"))
            m.recordedAt = cursor.getString(cursor.getColumnIndex("recordedAt"))
            m.timeOffset = cursor.getInt(cursor.getColumnIndexOrThrow("timeOffset"))
            m.medicationAllergies = cursor.getString(cursor.getColumnIndex("medication_allergies"))
            // A NULL dirty column is read as false, and any nonzero integer is read as true.
            if (!cursor.isNull(cursor.getColumnIndex("dirty"))) {
                m.dirty = cursor.getInt(cursor.getColumnIndex("dirty")) != 0
            } else {
                m.dirty = false
            }
            return m
        }
    }

    /**
     * returns the dateTime mapped into local time using the time offset
     */
    fun getRecordedDateTime(recordedTime: String?): DateTime {
        // Uses the recordedTime argument, not the recordedAt field. A null argument yields the
        // current instant in UTC.
        if (recordedTime == null) {
            return DateTime.now(DateTimeZone.UTC)
        }
        // timeOffset is in seconds, so it is scaled to milliseconds. For example, 10:00 UTC with
        // timeOffset 7200 becomes 12:00 at +02:00, which is the same instant.
        return DateTime(recordedTime).withZone(DateTimeZone.forOffsetMillis(timeOffset*1000))
    }

    /**
     * The local _id is not written, so the database keeps control of the row key.
     */
    fun toContentValues(): ContentValues {
        val values = ContentValues()
        values.put("publicId", publicId)
        values.put("clientId", clientId)
        values.put("createdAt", createdAt)
        values.put("updatedAt", updatedAt)
        values.put("deletedAt", deletedAt)
        values.put("timeOffset", timeOffset)
        values.put("recordedAt", recordedAt)
        values.put("medication_allergies", medicationAllergies)
        values.put("dirty", dirty)
        return values
    }

}
