package app.ui.decoration

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [spacing] pixels above the first row of each section. When [sticky] is set, the title of
 * the section at the top of the list stays drawn over the list while its rows scroll under it.
 */
class SpacingItemDecoration(
    private val spacing: Int,
    private val sticky: Boolean,
    private val adapter: StickyHeaderAdapter
) : RecyclerView.ItemDecoration() {

    /**
     * Tells the decoration where sections start and what each row's section is called.
     */
    interface StickyHeaderAdapter {
        fun getHeaderTitle(pos: Int): String

        fun isSectionStart(pos: Int): Boolean
    }

    private val backgroundPaint = Paint().apply { color = Color.WHITE }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAdapterPosition(view)
        if (pos != RecyclerView.NO_POSITION && pos > 0 && adapter.isSectionStart(pos)) {
            outRect.top = spacing
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (!sticky || parent.childCount == 0) return
        val first = parent.getChildAt(0)
        val pos = parent.getChildAdapterPosition(first)
        // While the section's own first row is fully shown, it is its own header.
        if (pos == RecyclerView.NO_POSITION || (adapter.isSectionStart(pos) && first.top >= 0)) return
        textPaint.textSize = 14 * parent.resources.displayMetrics.scaledDensity
        val height = (textPaint.textSize * 2).toInt()
        // The next section's first row pushes the pinned title up as it arrives.
        var offset = 0
        if (parent.childCount > 1) {
            val next = parent.getChildAt(1)
            val nextPos = parent.getChildAdapterPosition(next)
            if (nextPos != RecyclerView.NO_POSITION && adapter.isSectionStart(nextPos) && next.top < height) {
                offset = next.top - height
            }
        }
        c.drawRect(0f, offset.toFloat(), parent.width.toFloat(), (offset + height).toFloat(), backgroundPaint)
        c.drawText(adapter.getHeaderTitle(pos), parent.paddingLeft + textPaint.textSize,
            offset + textPaint.textSize * 1.35f, textPaint)
    }
}
