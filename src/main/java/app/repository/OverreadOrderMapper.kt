package app.repository

import android.database.Cursor
import com.evdabex.data.models.OverreadOrder
import com.evdabex.data.models.getOverreadOrder

/**
 * Maps a cursor row to an [OverreadOrder].
 */
object OverreadOrderMapper : (Cursor) -> OverreadOrder {
    /**
     * As a plain function value, this mapper can be passed straight to mapRows.
     */
    override fun invoke(cursor: Cursor): OverreadOrder {
        return cursor.getOverreadOrder()
    }
}
