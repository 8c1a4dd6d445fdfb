/*
 * Draws a horizontal row of dots centred at the bottom of a RecyclerView and fills in the dot for
 * the first visible item of a LinearLayoutManager. getItemOffsets adds indicatorHeight below every
 * item to make room for the dots, and onDrawOver paints inside that band. indicatorHeight is
 * shared state: onDrawOver sets it to 0 when the adapter has one item or fewer. It restores it
 * from fullIndicatorHeight and re-runs the offsets once more items appear.
 */
package app.adapters

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PageIndicatorDecoration(
    private val dotRadius: Int,
    private var indicatorHeight: Int,
    colorInactive: Int,
    colorActive: Int
) : RecyclerView.ItemDecoration() {

    private val inactivePaint: Paint = Paint()
    private val activePaint: Paint = Paint()
    /**
     * This is the gap between the edges of neighbouring dots, four radii wide; with dotRadius 4,
     * each dot is 8 wide and the centres sit 24 apart.
     */
    private val dotSpacing: Int = dotRadius * 4
    /**
     * Holds the constructor height so it can be restored after onDrawOver has set indicatorHeight
     * to 0.
     */
    private val fullIndicatorHeight: Int = indicatorHeight

    init {
        val density = 1 * Resources.getSystem().displayMetrics.density
        inactivePaint.strokeCap = Paint.Cap.ROUND
        inactivePaint.strokeWidth = density
        inactivePaint.style = Paint.Style.FILL
        inactivePaint.isAntiAlias = true
        inactivePaint.color = colorInactive

        activePaint.strokeCap = Paint.Cap.ROUND
        activePaint.strokeWidth = density
        activePaint.style = Paint.Style.FILL
        activePaint.isAntiAlias = true
        activePaint.color = colorActive
    }

    private fun drawHighlight(
        canvas: Canvas,
        indicatorStartX: Float,
        indicatorPosY: Float,
        highlightPosition: Int
    ) {
        // Uses the same step as drawDots: with start 72, radius 4, spacing 16 and position 1, the
        // centre is 72 + 4 + 8 + 16 = 100, the centre of the second dot.
        canvas.drawCircle(
            indicatorStartX
                    + dotRadius
                    + dotRadius * 2 * highlightPosition
                    + highlightPosition * dotSpacing,
            indicatorPosY,
            dotRadius.toFloat(),
            activePaint
        )
    }

    private fun drawDots(canvas: Canvas, indicatorStartX: Float, indicatorPosY: Float, itemCount: Int) {
        val radiusX = indicatorStartX + dotRadius
        for (i in 0 until itemCount) {
            canvas.drawCircle(radiusX + (dotRadius * 2 + dotSpacing) * i, indicatorPosY, dotRadius.toFloat(), inactivePaint)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Every item gets this bottom inset, so the dots sit in space below the content.
        outRect.bottom = indicatorHeight
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val adapter: RecyclerView.Adapter<*> = parent.adapter ?: return
        val itemCount = adapter.itemCount

        if (itemCount > 1) {
            // Offsets are only recomputed after invalidateItemDecorations, so the restored height
            // reaches getItemOffsets on the next layout.
            if (indicatorHeight != fullIndicatorHeight) {
                indicatorHeight = fullIndicatorHeight
                parent.invalidateItemDecorations()
            }
            // center horizontally, calculate width and subtract half from center
            val totalLength = (dotRadius * 2 * itemCount).toFloat()
            val paddingBetweenItems = Math.max(0, itemCount - 1) * dotSpacing
            val indicatorTotalWidth = totalLength + paddingBetweenItems
            // With radius 4, three items and a 200 px wide parent, the row is 24 + 32 = 56 wide
            // and starts at x 72.
            val indicatorStartX = (parent.width - indicatorTotalWidth) / 2f

            // This is the vertical middle of the band reserved at the parent's bottom.
            val indicatorPosY = (parent.height - indicatorHeight / 2f)
            drawDots(c, indicatorStartX, indicatorPosY, itemCount)

            // Without a LinearLayoutManager, the inactive dots stay drawn but none is highlighted.
            val layoutManager = parent.layoutManager as? LinearLayoutManager ?: return

            // find active page (which should be highlighted)
            val highlightPosition = (layoutManager.findFirstVisibleItemPosition())
            if (highlightPosition == RecyclerView.NO_POSITION) {
                return
            }
            // skip the highlight while the active page has no view
            if (layoutManager.findViewByPosition(highlightPosition) == null) {
                return
            }
            drawHighlight(c, indicatorStartX, indicatorPosY, highlightPosition)
        } else {
            // With one item or fewer, offsets reserve no bottom space until more items arrive.
            indicatorHeight = 0
        }
    }
}
