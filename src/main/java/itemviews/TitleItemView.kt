package itemviews

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evdabex.data.models.welnonia.TCLearnMoreItemUIO

/** A learn-more section title: its icon, then its title. */
class TitleItemView(context: Context) : LinearLayout(context) {
    private val icon = ImageView(context)
    private val title = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(icon)
        addView(title)
    }

    fun bind(uio: TCLearnMoreItemUIO.TitleItemUIO) {
        icon.setImageResource(uio.drawableId)
        title.text = uio.title
    }
}
