/*
 * Holds one cholesterol reading with its sync timestamps and maps it between Gson JSON, an SQLite
 * row and Joda-Time values. toContentValues writes the row and fromCursor reads it back under the
 * same column names, so the two must change together. Timestamps stay as ISO strings, and
 * getRecordedDateTime and the deletedTime getter turn them into DateTime on demand. recordedAt is
 * never stored and is rebuilt from updatedAt when a row is read.
 */
package com.evdabex.data.local.model

import android.content.ContentValues
import android.database.Cursor
import com.google.gson.annotations.SerializedName
import logging.Logger2
import analytics.DateTimes
import java.io.Serializable
import java.text.ParseException
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

data class CholesterolEntity(@Transient
                             var id: Int = 0,

                             @SerializedName("publicId")
                             var publicId: String? = null,

                             @SerializedName("clientId")
                             var clientId: String = UUID.randomUUID().toString(),

                             @SerializedName("createdAt")
                             var createdAt: String? = null,

                             // recordedAt and updatedAt fall back to createdAt when not given
                             @SerializedName("recordedAt")
                             var recordedAt: String? = createdAt,

                             @SerializedName("updatedAt")
                             var updatedAt: String? = createdAt,

                             @SerializedName("deletedAt")
                             var deletedAt: String? = null,

                             @SerializedName("timeOffset")
                             var timeOffset: Int = TimeZone.getDefault().getOffset(Date().time) / 1000,

                             @SerializedName("lowDL")
                             var lowDL: Float = 0f,

                             @SerializedName("highDL")
                             var highDL: Float = 0f,

                             @SerializedName("total")
                             var total: Float = 0f,

                             @SerializedName("triglycerides")
                             var triglycerides: Float = 0f,

                             @Transient
                             var dirty: Boolean = false
                    )
                    : Serializable {

    // Parses an ISO timestamp and shows it in the fixed zone given by timeOffset, so 7200 seconds
    // becomes +02:00. A null argument yields the current time in UTC instead.
    fun getRecordedDateTime(recordedTime: String?): DateTime {
        if (recordedTime == null) {
            return DateTime.now(DateTimeZone.UTC)
        }

        return DateTime(recordedTime).withZone(DateTimeZone.forOffsetMillis(timeOffset * 1000))
    }

    // Parsed lazily from deletedAt and cached in the backing field, and once set it is not
    // refreshed if deletedAt changes later. A parse failure is logged and leaves null, so the next
    // read tries again.
    @Transient
    var deletedTime: DateTime? = null
        get() {
            if (null == field && null != deletedAt) {
                try {
                    field = DateTimes.parseIsoDateTime(deletedAt!!)
                } catch (e: ParseException) {
                    Logger2.logger.error(e, "Couldn't parse deleted_at for record %s", clientId)
                }

            }

            return field
        }

    @Transient
    var recordedTime: DateTime? = null

    // Stamps the current time in the device's default zone and leaves updatedAt and dirty
    // unchanged.
    fun markDeletedNow() {
        deletedAt = DateTimes.formatIsoDateTime(DateTime.now())
    }

    // recordedAt and id are not written. dirty goes in as a Boolean, which SQLite keeps as an
    // integer that fromCursor reads back with != 0.
    fun toContentValues(): ContentValues {
        val values = ContentValues()
        values.put("public_id", publicId)
        values.put("client_id", clientId)
        values.put("created_at", createdAt)
        values.put("updated_at", updatedAt)
        values.put("deleted_at", deletedAt)
        values.put("time_offset", timeOffset)
        values.put("low_dl", lowDL)
        values.put("high_dl", highDL)
        values.put("total", total)
        values.put("triglycerides", triglycerides)
        values.put("dirty", dirty)
        return values
    }

    companion object {

        /**
         * Required columns use getColumnIndexOrThrow and fail on a missing column. Numeric columns
         * that hold null keep their default of 0f.
         */
        fun fromCursor(cursor: Cursor): CholesterolEntity {
            // The row's values below replace the default constructor's random clientId and local
            // timeOffset.
            val cholesterolEntity = CholesterolEntity()
            cholesterolEntity.publicId = cursor.getString(cursor.getColumnIndexOrThrow("public_id"))
            cholesterolEntity.clientId = cursor.getString(cursor.getColumnIndexOrThrow("client_id"))
            cholesterolEntity.createdAt = cursor.getString(cursor.getColumnIndexOrThrow("created_at"))
            cholesterolEntity.updatedAt = cursor.getString(cursor.getColumnIndexOrThrow("updated_at"))
            cholesterolEntity.deletedAt = cursor.getString(cursor.getColumnIndexOrThrow("deleted_at"))
            cholesterolEntity.timeOffset = cursor.getInt(cursor.getColumnIndexOrThrow("time_offset"))
            if (!cursor.isNull(cursor.getColumnIndex("low_dl")))
                cholesterolEntity.lowDL = cursor.getFloat(cursor.getColumnIndex("low_dl"))
            if (!cursor.isNull(cursor.getColumnIndex("high_dl")))
                cholesterolEntity.highDL = cursor.getFloat(cursor.getColumnIndex("high_dl"))
            if (!cursor.isNull(cursor.getColumnIndex("total")))
                cholesterolEntity.total = cursor.getFloat(cursor.getColumnIndex("total"))
            if (!cursor.isNull(cursor.getColumnIndex("triglycerides")))
                cholesterolEntity.triglycerides = cursor.getFloat(cursor.getColumnIndex("triglycerides"))
            if (!cursor.isNull(cursor.getColumnIndex("dirty")))
                cholesterolEntity.dirty = cursor.getInt(cursor.getColumnIndex("dirty")) != 0
            else
                cholesterolEntity.dirty = false
            // recordedAt has no column, so it is rebuilt from updatedAt.
            cholesterolEntity.recordedAt = cholesterolEntity.updatedAt
            return cholesterolEntity
        }
    }
}
