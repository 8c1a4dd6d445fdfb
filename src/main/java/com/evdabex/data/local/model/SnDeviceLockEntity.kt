/*
 * Converts rows with the columns "sn" and "allowed_plans" between Android's ContentValues and
 * Cursor forms. toContentValues writes both fields, fromCursor reads only the cursor's current
 * row, and fromCursorToLockedDevices reads each remaining row into a LockedDevices.
 */
package com.evdabex.data.local.model

import android.content.ContentValues
import android.database.Cursor
import com.evdabex.data.models.LockedDevices
import java.io.Serializable

data class SnDeviceLockEntity(
    var sn: String = "",
    var allowedPlans: String? = null
) : Serializable {

    fun toContentValues(): ContentValues = ContentValues().apply {
        put("sn", sn)
        put("allowed_plans", allowedPlans)
    }

    companion object {

        /**
         * The caller must position the cursor first. A missing sn column leaves sn as "", and a
         * missing or null allowed_plans becomes "".
         */
        fun fromCursor(cursor: Cursor) = SnDeviceLockEntity().apply {
            val snIndex = cursor.getColumnIndex("sn")
            if (snIndex != -1) {
                sn = cursor.getString(snIndex)
            }

            val allowedPlansIndex = cursor.getColumnIndex("allowed_plans")
            if (allowedPlansIndex != -1) {
                allowedPlans = cursor.getString(allowedPlansIndex) ?: ""
            } else {
                allowedPlans = ""
            }
        }

        /**
         * Reading starts at the row after the cursor's current position. Each set drops duplicates
         * separately, so the two lists can differ in length, and an index in one need not match
         * the other.
         */
        fun fromCursorToLockedDevices(cursor: Cursor): LockedDevices {
            val snArray = mutableSetOf<String>()
            val allowedPlansArray = mutableSetOf<String>()

            while (cursor.moveToNext()) {
                // Unlike fromCursor, a missing column throws IllegalArgumentException here, and a
                // null value is stored as "".
                val sn = cursor.getString(cursor.getColumnIndexOrThrow("sn")) ?: ""
                snArray.add(sn)

                val allowedPlans =
                    cursor.getString(cursor.getColumnIndexOrThrow("allowed_plans")) ?: ""
                allowedPlansArray.add(allowedPlans)
            }

            return LockedDevices(snArray.toList(), allowedPlansArray.toList())
        }
    }
}
