/*
 * Shows surgical history entries as rows, using the medication item layout and SurgicalViewHolder.
 * The adapter keeps its own mutable list, and submitList replaces it, using DiffUtil so only the
 * rows that changed are updated. Each row is bound with the shared view model and a flag saying
 * whether it is the final row.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding2.MedicationItemBinding
import com.evdabex.aliveecg.kardiav2.model.profile.SurgicalHistoryViewModel
import com.evdabex.data.local.model.SurgicalEntity
import ui.viewholder.SurgicalViewHolder

class SurgicalHistoryAdapter(
    private val surgicalList: MutableList<SurgicalEntity>,
    private val viewModel: SurgicalHistoryViewModel
) : RecyclerView.Adapter<SurgicalViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SurgicalViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = MedicationItemBinding.inflate(inflater, parent, false)
        return SurgicalViewHolder(binding)
    }

    override fun onBindViewHolder(holder: SurgicalViewHolder, position: Int) {
        if (position >= 0 && position < surgicalList.size) {
            val surgical = surgicalList[position]
            // The final-row flag depends on list size, so adding or removing entries can change it
            // for a row whose data did not change.
            holder.bind(surgical, position == surgicalList.size - 1, viewModel)
        }
    }

    // Dynamically update the list using submitList
    fun submitList(list: List<SurgicalEntity>) {
        // The diff must be calculated before the clear, because the callback's old list is
        // surgicalList itself, and clearing it first would leave nothing to compare against.
        val diffCallback = SurgicalDiffCallback(surgicalList, list)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        surgicalList.clear()
        surgicalList.addAll(list)
        // Updates are sent only after the list holds the new entries, so item counts match when
        // RecyclerView asks for them.
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int = surgicalList.size

    override fun getItemId(position: Int): Long = super.getItemId(position)

    override fun getItemViewType(position: Int): Int = super.getItemViewType(position)

    // A callback for DiffUtil to compare the old and new lists
    inner class SurgicalDiffCallback(
        private val oldList: List<SurgicalEntity>,
        private val newList: List<SurgicalEntity>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        // Compare items by surgical name and date
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Two entries with the same name and date count as the same item, so a change to any
            // other field is a content change rather than a remove plus an insert.
            return oldList[oldItemPosition].surgicalName == newList[newItemPosition].surgicalName &&
                    oldList[oldItemPosition].surgicalDate == newList[newItemPosition].surgicalDate
        }


        // Compare contents (checks if the items are equal)
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // This uses SurgicalEntity's equals. A difference it detects, or a change in whether the
            // row is the final one, rebinds that row.
            return  oldList[oldItemPosition] == newList[newItemPosition] &&
                    (oldItemPosition == oldList.size - 1) == (newItemPosition == newList.size - 1)
        }

        // The default returns null, so each changed row is fully rebound with no partial payload.
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            return super.getChangePayload(oldItemPosition, newItemPosition)
        }
    }
}
