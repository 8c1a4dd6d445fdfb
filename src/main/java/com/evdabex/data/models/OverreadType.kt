/*
 * Describes one overread type with its price, currency and partner. It is built from a database
 * cursor row whose columns carry an ot_ prefix, except the _id row key.
 */
package com.evdabex.data.models

import android.database.Cursor

data class OverreadType(
    val rowId: Long,
    val publicId: String,
    val displayName: String?,
    val description: String?,
    val currency: String,
    val price: Float,
    val partnerId: String,
    val marketingLabel: String?
) {
    companion object {
        /**
         * Looks up each column by name, so the cursor's column order does not matter. The cursor
         * must already be positioned on a row. Price is read as a Float from ot_price.
         */
        fun fromCursor(cursor: Cursor): OverreadType {
            return OverreadType(
                cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("ot_public_id")),
                cursor.getString(cursor.getColumnIndex("ot_display_name")),
                cursor.getString(cursor.getColumnIndex("ot_description")),
                cursor.getString(cursor.getColumnIndex("ot_currency")),
                cursor.getFloat(cursor.getColumnIndex("ot_price")),
                cursor.getString(cursor.getColumnIndex("ot_partner_id")),
                cursor.getString(cursor.getColumnIndex("ot_marketing_label"))
            )
        }
    }
}
