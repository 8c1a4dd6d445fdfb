/*
 * Holds one blood glucose reading and its HbA1c value, and converts it between Gson JSON (through
 * the @SerializedName keys), SQLite rows (through toContentValues and fromCursor) and Joda
 * DateTime values. Timestamps stay as ISO strings in the constructor fields. deletedTime and
 * getRecordedDateTime turn them into DateTime when asked, and timeOffset, in seconds, sets the
 * zone. Kotlin evaluates the defaults in order, so recordedAt and updatedAt start as the given
 * createdAt, and timeOffset starts as the device offset at construction: UTC+2 gives 7200000 /
 * 1000 = 7200.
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

/**
 * Blood Sugar Entity.
 * @param total blood glucose
 * @param hbA1c HbA1c value
 *
 */
data class BloodSugarEntity(
    @Transient
    var id: Int = 0,

    @SerializedName("publicId")
    var publicId: String? = null,

    @SerializedName("clientId")
    var clientId: String = UUID.randomUUID().toString(),

    @SerializedName("createdAt")
    var createdAt: String? = null,

    @SerializedName("recordedAt")
    var recordedAt: String? = createdAt,

    @SerializedName("updatedAt")
    var updatedAt: String? = createdAt,

    @SerializedName("deletedAt")
    var deletedAt: String? = null,

    // units: seconds
    @SerializedName("timeOffset")
    var timeOffset: Int = TimeZone.getDefault().getOffset(Date().time) / 1000,

    @SerializedName("total")
    var total: Float = 0f,

    @SerializedName("hbA1c")
    var hbA1c: Float = 0f,

    @Transient
    var dirty: Boolean = false
) : Serializable {

    /**
     * The parsed deletedAt is cached in the backing field. Because the field is transient, Java
     * serialization and Gson's default settings skip it, and the hand-written equals, hashCode and
     * toString ignore it.
     */
    @Transient
    var deletedTime: DateTime? = null
        get() {
            // Parsing runs only while nothing is cached. After a successful parse, the value is
            // not refreshed if deletedAt changes later, for example through markDeletedNow.
            if (field == null) {
                val deletedAt = this.deletedAt
                if (deletedAt != null) {
                    try {
                        field = DateTimes.parseIsoDateTime(deletedAt)
                    } catch (e: ParseException) {
                        // A parse failure is logged with the clientId and leaves the field null,
                        // so the getter returns null and tries again on the next read.
                        val msg = "Couldn't parse deleted_at for record %s"
                        Logger2.instance.error(e, msg, clientId)
                    }
                }
            }
            return field
        }

    override fun toString(): String {
        return "BloodSugarEntity(id=$id, publicId=$publicId, clientId=$clientId, " +
                "createdAt=$createdAt, recordedAt=$recordedAt, updatedAt=$updatedAt, " +
                "deletedAt=$deletedAt, timeOffset=$timeOffset, total=$total, " +
                "hbA1c=$hbA1c, dirty=$dirty)"
    }

    @Transient
    var recordedTime: DateTime? = null

    /**
     * Uses the string argument, not the recordedTime field. Null gives the current instant in UTC.
     * Otherwise the ISO string keeps its instant but is shown at a fixed offset of timeOffset
     * seconds: with 3600, 10:00Z becomes 11:00+01:00.
     */
    fun getRecordedDateTime(recordedTime: String?): DateTime =
        if (recordedTime == null) DateTime.now(DateTimeZone.UTC)
        else DateTime(recordedTime).withZone(DateTimeZone.forOffsetMillis(timeOffset * 1000))

    /**
     * Every constructor field counts, so two copies of one reading that differ only in id or dirty
     * are unequal. The floats use compareTo, which counts NaN as equal to NaN and 0.0 as unequal
     * to -0.0, matching Float.hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is BloodSugarEntity) {
            return false
        }

        if (id != other.id) {
            return false
        }
        if (publicId != other.publicId) {
            return false
        }
        if (clientId != other.clientId) {
            return false
        }
        if (createdAt != other.createdAt) {
            return false
        }
        if (recordedAt != other.recordedAt) {
            return false
        }
        if (updatedAt != other.updatedAt) {
            return false
        }
        if (deletedAt != other.deletedAt) {
            return false
        }
        if (timeOffset != other.timeOffset) {
            return false
        }
        if (total.compareTo(other.total) != 0) {
            return false
        }
        if (hbA1c.compareTo(other.hbA1c) != 0) {
            return false
        }
        if (dirty != other.dirty) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + (publicId?.hashCode() ?: 0)
        result = 31 * result + clientId.hashCode()
        result = 31 * result + (createdAt?.hashCode() ?: 0)
        result = 31 * result + (recordedAt?.hashCode() ?: 0)
        result = 31 * result + (updatedAt?.hashCode() ?: 0)
        result = 31 * result + (deletedAt?.hashCode() ?: 0)
        result = 31 * result + timeOffset.hashCode()
        result = 31 * result + total.hashCode()
        result = 31 * result + hbA1c.hashCode()
        result = 31 * result + dirty.hashCode()
        return result
    }

    /**
     * Sets only deletedAt, to the current local time. updatedAt, dirty and any cached deletedTime
     * are left unchanged.
     */
    fun markDeletedNow() {
        val deletedTime = DateTime.now()
        deletedAt = DateTimes.formatIsoDateTime(deletedTime)
    }

    /**
     * Writes every field except id and recordedAt. dirty goes in as a Boolean, which fromCursor
     * reads back as a nonzero int.
     */
    fun toContentValues(): ContentValues {
        val values = ContentValues()
        values.put("public_id", publicId)
        values.put("client_id", clientId)
        values.put("created_at", createdAt)
        values.put("updated_at", updatedAt)
        values.put("deleted_at", deletedAt)
        values.put("time_offset", timeOffset)
        values.put("total", total)
        values.put("hb_a1c", hbA1c)
        values.put("dirty", dirty)
        return values
    }

    companion object {
        @Suppress("unused")
        fun fromCursor(cursor: Cursor): BloodSugarEntity {
            // Starts from a default instance, so id stays 0 and the row replaces the random
            // clientId and the current offset. The six getColumnIndexOrThrow columns must exist. A
            // NULL total or hb_a1c keeps 0f, and a NULL dirty gives false.
            val bs = BloodSugarEntity()
            bs.publicId = cursor.getString(cursor.getColumnIndexOrThrow("public_id"))
            bs.clientId = cursor.getString(cursor.getColumnIndexOrThrow("client_id"))
            bs.createdAt = cursor.getString(cursor.getColumnIndexOrThrow("created_at"))
            bs.updatedAt = cursor.getString(cursor.getColumnIndexOrThrow("updated_at"))
            bs.deletedAt = cursor.getString(cursor.getColumnIndexOrThrow("deleted_at"))
            bs.timeOffset = cursor.getInt(cursor.getColumnIndexOrThrow("time_offset"))
            if (!cursor.isNull(cursor.getColumnIndex("total"))) {
                bs.total = cursor.getFloat(cursor.getColumnIndex("total"))
            }
            if (!cursor.isNull(cursor.getColumnIndex("hb_a1c"))) {
                bs.hbA1c = cursor.getFloat(cursor.getColumnIndex("hb_a1c"))
            }
            if (!cursor.isNull(cursor.getColumnIndex("dirty"))) {
                bs.dirty = cursor.getInt(cursor.getColumnIndex("dirty")) != 0
            } else {
                bs.dirty = false
            }

            // No recorded_at column is read, so the recorded time falls back to the update time.
            bs.recordedAt = bs.updatedAt
            return bs
        }
    }
}
