package views

import android.content.Context
import android.graphics.Matrix
import androidx.appcompat.widget.AppCompatImageView

/**
 * Shows one rendered PDF page at the full width of the view, as tall as the page's proportions
 * need.
 */
class PdfPageImageView(context: Context) : AppCompatImageView(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val page = drawable
        if (page == null || page.intrinsicWidth <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val scale = width.toFloat() / page.intrinsicWidth
        setMeasuredDimension(width, (page.intrinsicHeight * scale).toInt())
        imageMatrix = Matrix().apply { setScale(scale, scale) }
    }
}
