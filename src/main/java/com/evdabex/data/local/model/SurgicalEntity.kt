/*
 * SurgicalEntity holds one surgery record in two forms: Gson's JSON names for the wire, and
 * snake_case columns for a local table. toContentValues writes the row and fromCursor reads it
 * back. Neither writes id or recordedAt; fromCursor rebuilds recordedAt from updatedAt.
 * deletedTime parses deletedAt on first access and caches the result, so a later change to
 * deletedAt, such as a call to markDeletedNow, does not reach a DateTime that is already cached.
 */
package com.evdabex.data.local.model

import android.content.ContentValues
import android.database.Cursor

import com.google.gson.annotations.SerializedName

import logging.Logger2

import java.io.Serializable
import java.text.ParseException
import java.util.Date
import java.util.TimeZone
import java.util.UUID

import analytics.DateTimes

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

data class SurgicalEntity(

    @Transient var id: Int = 0,

    @SerializedName("clientId") var clientId: String = UUID.randomUUID().toString(),

    @SerializedName("publicId") var publicId: String? = null,

    @SerializedName("userId") var userId: String? = null,

    @SerializedName("createdAt") var createdAt: String? = null,

    @SerializedName("updatedAt") var updatedAt: String? = createdAt,

    @SerializedName("recordedAt") var recordedAt: String? = updatedAt,

    @SerializedName("deletedAt") var deletedAt: String? = null,

    @SerializedName("timeOffset") var timeOffset: Int = TimeZone.getDefault().getOffset(Date().time)/1000,

    @SerializedName("surgeryName") var surgicalName: String? = null,

    @SerializedName("surgeryDate")var surgicalDate: String? = null,

    @Transient var dirty: Boolean = false

) : Serializable {

    // Parsed lazily from deletedAt on first access
    @Transient var deletedTime: DateTime? = null
        get() {
            // A parsed value is kept and never re-read from deletedAt.
            if (field == null) {
                val deletedAt = this.deletedAt
                if (deletedAt != null) {
                    try {
                        field = DateTimes.parseIsoDateTime(deletedAt)
                    } catch (e: ParseException) {
                        // On failure the field stays null, so the next access tries the parse
                        // again.
                        Logger2.logger.error(e, "Couldn't parse deleted_at for record %s", clientId)
                    }
                }
            }
            return field
        }

    @Transient var recordedTime: DateTime? = null

    /**
     * A null argument yields the current time in UTC. Otherwise the string is parsed and shown in
     * the stored offset, converted from seconds to millis: 3600 becomes +01:00.
     */
    fun getRecordedDateTime(recordedTimeOrNull: String?): DateTime {
        return if (recordedTimeOrNull == null) {
            DateTime.now(DateTimeZone.UTC)
        } else DateTime(recordedTimeOrNull).withZone(DateTimeZone.forOffsetMillis(timeOffset * 1000))
    }

    fun markDeletedNow() {
        // This uses the default zone's current time and leaves the cached deletedTime as it is.
        deletedAt = DateTimes.formatIsoDateTime(DateTime.now())
    }

    /**
     * The keys must match those read in fromCursor.
     */
    fun toContentValues(): ContentValues {
        val values = ContentValues()
        values.put("public_id", publicId)
        values.put("client_id", clientId)
        values.put("user_id", userId)
        values.put("created_at", createdAt)
        values.put("updated_at", updatedAt)
        values.put("deleted_at", deletedAt)
        values.put("time_offset", timeOffset)
        values.put("surgery_name", surgicalName)
        values.put("surgery_date", surgicalDate)
        values.put("dirty", dirty)
        return values
    }

    companion object {

        fun fromCursor(cursor: Cursor): SurgicalEntity {
            // The random clientId from the constructor is overwritten from the row below.
            val user = SurgicalEntity()

            user.publicId = cursor.getString(cursor.getColumnIndexOrThrow("public_id"))
            user.clientId = cursor.getString(cursor.getColumnIndexOrThrow("client_id"))
            user.userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"))
            user.createdAt = cursor.getString(cursor.getColumnIndexOrThrow("created_at"))
            user.updatedAt = cursor.getString(cursor.getColumnIndexOrThrow("updated_at"))
            user.deletedAt = cursor.getString(cursor.getColumnIndexOrThrow("deleted_at"))
            user.timeOffset = cursor.getInt(cursor.getColumnIndexOrThrow("time_offset"))
            user.surgicalName = cursor.getString(cursor.getColumnIndexOrThrow("surgery_name"))
            user.surgicalDate = cursor.getString(cursor.getColumnIndexOrThrow("surgery_date"))
            // This uses getColumnIndex rather than the throwing lookup, and a SQL NULL counts as
            // not dirty.
            if (!cursor.isNull(cursor.getColumnIndex("dirty"))) {
                user.dirty = cursor.getInt(cursor.getColumnIndex("dirty")) != 0
            } else {
                user.dirty = false
            }
            // recordedAt has no column, so it follows updatedAt.
            user.recordedAt = user.updatedAt
            return user
        }
    }

}
