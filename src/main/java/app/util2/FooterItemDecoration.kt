package app.util2

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * An item decoration that adds a top offset to the last item of the list (the footer), so that it
 * is pushed to the bottom of the `RecyclerView` when the items do not fill the available height.
 */
class FooterItemDecoration() : RecyclerView.ItemDecoration() {

    /**
     * Compute the extra top offset of the last view for the footer.
     */
    private fun computeFooterOffset(parent: RecyclerView, footerView: View, itemCount: Int): Int {
        // First, determine the total available height of the list.
        val totalGuide =
            parent.height - (parent.paddingTop + parent.paddingBottom)

        // Determine the Items height given the currently visible views.
        val itemsHeight = computeItemsHeight(parent, footerView, itemCount)

        // Compute the amount needed for margins and spacing for the footer.
        val requiredMargin = totalGuide - itemsHeight

        // return the amount needed.
        return if (requiredMargin < 0) 0 else requiredMargin
    }

    /**
     * Measure the footer view, used when the view does not have a usable size yet.
     */
    private fun measureFooter(view: View, parent: ViewGroup) {
        // Prepare default size for the view.
        if (view.layoutParams == null) {
            // The measure specs below read layoutParams.width and height, so a view without params
            // gets WRAP_CONTENT in both directions.
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        // Compute `MeasureSpec` objects needed to measure the view correctly.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(
            parent.width, View.MeasureSpec.EXACTLY
        )
        // UNSPECIFIED lets the footer report its natural height instead of being clamped to the
        // list height.
        val heightSpec = View.MeasureSpec.makeMeasureSpec(
            parent.height, View.MeasureSpec.UNSPECIFIED
        )

        // Get real measurements for the view using the size value computed above and
        // any adjustments that need to be made to those values based on the parent's
        // padding and the view's own layout params.
        view.measure(
            ViewGroup.getChildMeasureSpec(
                widthSpec,
                parent.paddingLeft + parent.paddingRight,
                view.layoutParams.width
            ),
            ViewGroup.getChildMeasureSpec(
                heightSpec,
                parent.paddingTop + parent.paddingBottom,
                view.layoutParams.height
            )
        )

        // Set the bounds of the view from the measured size.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    /**
     * Compute the height of the items currently on screen, excluding the last one, plus the
     * height of the footer.
     */
    private fun computeItemsHeight(parent: RecyclerView, footerView: View, itemCount: Int): Int {

        // Number of visible children to sum, leaving out the last one.
        val maxVisibleCount = Math.min(parent.childCount, itemCount) - 1

        // Compute the height of visible items based on the currently visible
        // children of the list.
        var itemHeightSum = 0
        // With 5 children and 3 items, maxVisibleCount is 2 and indices 0 and 1 are summed; with
        // no children it is -1 and nothing is added.
        for (idx in 0 until maxVisibleCount) {
            // RecyclerView forces the LayoutParams to contain `margins` so any
            // child view must have an overridden instance that responds
            // `leftMargin`, etc.
            val layoutParams = parent.getChildAt(idx).layoutParams as RecyclerView.LayoutParams

            // First get the height in pixels of the view with the current density.
            itemHeightSum += parent.getChildAt(idx).height +
                // Add trailing and leading vertical margins.
                layoutParams.topMargin + layoutParams.bottomMargin
        }

        // Before the footer's first layout its height is 0, which would make the offset too large.
        var footerHeight = footerView.height
        // measureFooter also lays the view out at 0,0, so height then equals the measured height.
        if (footerHeight == 0) {
            // The footer has no height yet, so measure it to get an estimate of the size.
            measureFooter(footerView, parent)

            // Adjust the footer height
            footerHeight = footerView.height
        }

        // Compute the sum to return.
        return itemHeightSum +
            // Add the height of the footer, which already includes its vertical padding.
            footerHeight
    }

    /**
     * Runs for each child during layout; only the last adapter position gets a top offset, and
     * every other outRect is left untouched.
     */
    override fun getItemOffsets(
        outRect: Rect, view: View,
        parent: RecyclerView, state: RecyclerView.State
    ) {
        // Find the index of the current view being processed
        val position = parent.getChildAdapterPosition(view)

        // Get the adapter being used and guard against null state.
        val adapter = parent.adapter ?: return

        // Determine the total count of items in the adapter, used to determine if the
        // current view is the last one for the adapter.
        val itemCount = adapter.itemCount

        // Set the top offset only for the last view.
        if ((itemCount != RecyclerView.NO_POSITION) && (itemCount - 1 == position)) {
            // A 1000px list with 20px top and bottom padding leaves 960px; if items plus footer
            // take 600px, the footer is pushed down by 360px. Content taller than 960px gives 0.
            outRect.top = computeFooterOffset(parent, view, itemCount)
        }
    }
}
