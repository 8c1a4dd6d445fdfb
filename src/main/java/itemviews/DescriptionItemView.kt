package itemviews

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.evdabex.aliveecg.R
import com.evdabex.data.models.welnonia.TCLearnMoreItemUIO

/**
 * A learn-more description: its text, one bullet line per item and, when asked for, the button
 * that books a consultation.
 */
class DescriptionItemView(context: Context) : LinearLayout(context) {

    init {
        orientation = VERTICAL
    }

    fun bind(uio: TCLearnMoreItemUIO.DescriptionItemUIO) {
        removeAllViews()
        addView(TextView(context).apply { text = uio.desc })
        uio.items.forEach { item -> addView(TextView(context).apply { text = "\u2022 $item" }) }
        if (uio.showBookAConsultation) {
            addView(Button(context).apply {
                setText(R.string.bookConsultation)
                setOnClickListener { uio.onBookAConsultation() }
            })
        }
    }
}
