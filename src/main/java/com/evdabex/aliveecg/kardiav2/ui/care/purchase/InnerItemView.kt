/*
 * A ConstraintLayout that inflates a text-and-icon row into itself when it is built. bindItem
 * copies an item's drawable, title, text style and icon visibility onto that row.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.purchase

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding2.ItemTextImageBinding
import com.evdabex.data.models.purchase.KCSubscriptionInnerItemUIO

class InnerItemView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val binding: ItemTextImageBinding

    init {
        val inflater = LayoutInflater.from(context)
        binding = ItemTextImageBinding.inflate(inflater, this)
    }

    /**
     * Only style 2 has an effect: it keeps the current typeface family and makes it italic. Any
     * other value leaves the typeface as it is.
     */
    private fun TextView.applyStyle(style: Int) {
        when (style) {
            2 -> setTypeface(typeface, Typeface.ITALIC)
        }
    }

    fun bindItem(item: KCSubscriptionInnerItemUIO.SubscriptionInnerItemUIO) {

        binding.iconImage.setImageResource(item.drawableId)
        binding.labelText.text = item.title
        binding.labelText.applyStyle(item.style)
        // GONE also removes the icon's space from the layout, unlike INVISIBLE.
        binding.iconImage.visibility = if (item.showIcon) View.VISIBLE else View.GONE

    }

}
