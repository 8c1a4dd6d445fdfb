/*
 * Turns the current row of a cursor into an OverreadType, and can be passed wherever a row-mapping
 * function is expected.
 */
package app.repository

import android.database.Cursor
import com.evdabex.data.models.OverreadType
import com.evdabex.data.models.getOverreadType

object OverreadTypeMapper : (Cursor) -> OverreadType {
    override fun invoke(cursor: Cursor): OverreadType {
        return cursor.getOverreadType()
    }
}
