/*
 * Shows a clickable add-entry row whose click sets the shared view model's loading flag to true,
 * while the adapter decides through setAddEntryVisible whether the row takes up space.
 */
package app.diary.holders

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.util2.ClickListener
import app.attrs.ViewIds
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel

class AddEntryViewHolder(recordView: View,
                         viewModel: MainActivityViewModel
) : RecyclerView.ViewHolder(recordView) {
    private val container: LinearLayout = itemView.findViewById(ViewIds.addEntryContainer)

    init {
        // The listener is attached once, at construction, so rebinding never adds another one.
        val addEntryClickListener = AddEntryClickListener(viewModel)
        itemView.setOnClickListener(addEntryClickListener)
    }

    /**
     * Hiding sets GONE and height 0 so the row collapses fully; showing restores WRAP_CONTENT so
     * the row sizes to its content.
     */
    fun setAddEntryVisible(visibilityAddNewEntry: Boolean) {
        if (visibilityAddNewEntry) {
            container.visibility = View.VISIBLE
            container.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            container.visibility = View.GONE
            container.layoutParams.height = 0
        }
    }

    private class AddEntryClickListener(
        private val viewModel: MainActivityViewModel
    ) : ClickListener() {
        /**
         * A click only sets the view model's loading flag to true.
         */
        override fun doClick(v: View) {
            viewModel.loading.value = true
        }
    }
}
