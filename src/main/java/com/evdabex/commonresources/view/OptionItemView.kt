/*
 * Base card for one selectable option. Subclasses report and change their checked state through
 * isChecked, select and deselect, and report clicks and selections to their container through
 * baseListener.
 */
package com.evdabex.commonresources.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.cardview.widget.CardView

abstract class OptionItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    var baseListener: BaseListener? = null

    interface BaseListener {
        fun onItemSelected(view: View, isSelectedAlready: Boolean)
        fun onItemClick(view: View)
    }

    abstract fun isChecked(): Boolean

    abstract fun select()

    abstract fun deselect()
}
