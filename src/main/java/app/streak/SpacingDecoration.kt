/*
 * Adds a fixed left gap before every item of a horizontal list except the first, so cells are
 * spaced apart while the leading edge stays flush.
 */
package app.streak

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evdabex.aliveecg.IdResources

class SpacingDecoration(context: Context, private val marginStartRes: Int = IdResources.streakItemMarginStart) :
    RecyclerView.ItemDecoration() {

    /**
     * Resolved once at construction, so the gap never changes for this decoration's lifetime.
     */
    private val marginPx = context.resources.getDimensionPixelSize(marginStartRes)

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = marginPx
        }
    }
}
