package analytics

import android.database.Cursor

/**
 * Maps every row of the cursor, from the first, and closes the cursor.
 */
fun <T> Cursor.mapRows(mapper: (Cursor) -> T): List<T> = use { cursor ->
    val rows = ArrayList<T>(cursor.count)
    while (cursor.moveToNext()) {
        rows.add(mapper(cursor))
    }
    rows
}

/**
 * The index of the named column in the current row, or null when the column is missing or its
 * value is NULL.
 */
private fun Cursor.valueIndex(column: String): Int? =
    getColumnIndex(column).takeIf { it >= 0 && !isNull(it) }

fun Cursor.getStringOrNull(column: String): String? = valueIndex(column)?.let { getString(it) }

fun Cursor.getIntOrNull(column: String): Int? = valueIndex(column)?.let { getInt(it) }

/**
 * An integer column read as a flag: 0 is false, any other value true.
 */
fun Cursor.getBooleanOrNull(column: String): Boolean? = valueIndex(column)?.let { getInt(it) != 0 }
