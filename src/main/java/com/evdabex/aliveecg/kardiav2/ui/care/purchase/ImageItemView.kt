/*
 * A ConstraintLayout that inflates the single-image binding into itself when it is built.
 * bindImage then sets the item's drawable and a top padding read from a dimension resource.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.purchase

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding2.SingleImageBinding
import com.evdabex.telekardia.utils.AppUtils
import com.evdabex.aliveecg.DimenResources
import com.evdabex.data.models.purchase.KCSubscriptionInnerItemUIO

class ImageItemView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val binding: SingleImageBinding

    init {
        val inflater = LayoutInflater.from(context)
        // The two-argument inflate attaches the layout to this view as its parent.
        binding = SingleImageBinding.inflate(inflater, this)
    }

    fun bindImage(uio: KCSubscriptionInnerItemUIO.SubscriptionInnerItemImageUIO) {

        binding.imageView80.setImageResource(uio.drawableId)
        // The dimension is read in pixels, then truncated to whole pixels.
        val margin = context.resources.getDimension(DimenResources.image_item_top_padding).toInt()
        // Sets the left, right and bottom padding to zero, which replaces any padding set
        // elsewhere.
        binding.root.setPadding(0, margin, 0, 0)
    }

}
