package itemviews

import android.content.Context
import android.graphics.Color
import android.view.View
import com.evdabex.data.models.welnonia.TCLearnMoreItemUIO

/** A thin grey line between learn-more sections, shown only when the item asks for it. */
class DividerItemView(context: Context) : View(context) {

    init {
        setBackgroundColor(Color.LTGRAY)
        minimumHeight = (resources.displayMetrics.density).toInt().coerceAtLeast(1)
    }

    fun bind(uio: TCLearnMoreItemUIO.Divider) {
        visibility = if (uio.showDivider) VISIBLE else GONE
    }
}
