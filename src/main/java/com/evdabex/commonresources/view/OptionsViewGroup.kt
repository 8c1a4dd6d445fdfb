/*
 * Holds option cards in a LinearLayout and deselects the others whenever one is selected. Each
 * OptionItemView passed to the one-argument addView gets a listener that first calls
 * deselectOthers and then forwards the event to optionsViewGroupItemSelectionListener. selectItem
 * and clearSelection change the same state from code. selectedItemPosition keeps the chosen child
 * index, or -1 when nothing is selected.
 */
package com.evdabex.commonresources.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children

class OptionsViewGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val bottomMarginDp = 25f
    /**
     * -1 means no selection. selectItem, clearSelection and deselectOthers keep it up to date.
     */
    private var selectedItemPosition = -1

    interface ItemSelectionListener {
        fun onItemSelected(view: View, isAlreadySelected: Boolean)
        fun onItemClick(view: View)
    }

    var optionsViewGroupItemSelectionListener: ItemSelectionListener? = null

    // Gives the last child a bottom margin; an empty group is only logged
    fun applyBottomMargin() {
        try {
            // last() throws NoSuchElementException on a group with no children. The catch below
            // logs that case, and no margin is set.
            val lastView = children.last()
            // 25 dp is converted for the current screen density. For example, at density 2.0 this
            // is 50 px; toInt truncates any fraction.
            val marginPixels =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomMarginDp, resources.displayMetrics)
            (lastView.layoutParams as LayoutParams).bottomMargin = marginPixels.toInt()
        } catch (e: NoSuchElementException) {
            timber.log.Timber.e(e)
        }
    }

    override fun addView(child: View?) {
        if (child is OptionItemView) {
            child.baseListener = object : OptionItemView.BaseListener {
                override fun onItemSelected(view: View, isSelectedAlready: Boolean) {
                    // Siblings are deselected and the position is recorded before the outer
                    // listener runs, so it already sees the new selectedItemPosition.
                    deselectOthers(view)
                    optionsViewGroupItemSelectionListener?.onItemSelected(view, isSelectedAlready)
                }

                override fun onItemClick(view: View) {
                    optionsViewGroupItemSelectionListener?.onItemClick(view)
                }
            }
        }
        super.addView(child)
    }

    fun selectItem(position: Int) {
        // An out-of-range position gives null, which fails the type check, so nothing changes.
        val view = getChildAt(position)
        if (view is OptionItemView) {
            clearSelection()
            view.select()
            selectedItemPosition = position
        }
    }

    fun clearSelection() {
        children.forEach { view ->
            if (view is OptionItemView) {
                view.deselect()
            }
        }
        selectedItemPosition = -1
    }

    fun getSelectedItemPosition(): Int {
        return selectedItemPosition
    }

    /**
     * Stores the index of selectedView when it is a child. If it is not a child, every option
     * child is deselected and the stored position stays as it was.
     */
    fun deselectOthers(selectedView: View) {
        children.forEachIndexed { index, view ->
            if (view is OptionItemView && view != selectedView) {
                view.deselect()
                // A KardiaSubscriptionView whose redeemKmcEligible flag is set also has its
                // redeem-KMC check and info cleared when it loses the selection.
                if (view is KardiaSubscriptionView) {
                    if (view.redeemKmcEligible) {
                        view.setRedeemKmcChecked(false)
                        view.setRedeemKmcInfoVisible(false)
                    }
                }
            } else if (view is OptionItemView && view == selectedView) {
                selectedItemPosition = index
            }
        }
    }

    /**
     * Returns the tag of the first checked option child in layout order, or null when none is
     * checked.
     */
    fun getSelectedOption(): Any? {
        children.forEach { view ->
            if (view is OptionItemView && view.isChecked()) {
                return view.tag
            }
        }
        return null
    }
}
