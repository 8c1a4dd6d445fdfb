/*
 * Shows medication entities in MedicationViewHolder rows, passing each row whether it is the last
 * one and the shared MedicationDataViewModel. updateMedications diffs the current list against a
 * new one, replaces the contents in place, and then sends change notifications for only the rows
 * that differ, instead of a full refresh.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding2.MedicationItemBinding
import com.evdabex.aliveecg.kardiav2.model.profile.MedicationDataViewModel
import com.evdabex.data.local.model.MedicationsEntity
import ui.viewholder.MedicationViewHolder

/**
 * The list is kept by reference and mutated in place by updateMedications, so a caller holding it
 * sees the changes.
 */
class MedicationsAdapter(
    private var medicationList: MutableList<MedicationsEntity>,
    private val medicationDataViewModel : MedicationDataViewModel
) :
    RecyclerView.Adapter<MedicationViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MedicationViewHolder {
        val binding =
            MedicationItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MedicationViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MedicationViewHolder, position: Int) {
        // The last-row flag is true only for the final index; out-of-range positions leave the
        // holder unbound.
        if(position >= 0 && position < medicationList.size)
            holder.bind(medicationList[position], position == medicationList.size - 1,medicationDataViewModel)
    }

    override fun getItemCount(): Int {
        return medicationList.size
    }

    fun updateMedications(list: List<MedicationsEntity>) {
        // The diff must be computed before clear(), because the callback reads medicationList
        // itself; clearing first would diff against an empty list.
        val diffResult = DiffUtil.calculateDiff(MedicationDiffCallback(medicationList, list))

        // Update the internal list
        medicationList.clear()
        medicationList.addAll(list)

        // Dispatch comes after the swap so that the adapter already reports the new size when
        // RecyclerView queries it.
        diffResult.dispatchUpdatesTo(this);
    }

    // DiffUtil.Callback for comparing old and new lists
    inner class MedicationDiffCallback(
        private val oldList: List<MedicationsEntity>,
        private val newList: List<MedicationsEntity>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size
        override fun getNewListSize(): Int = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Identity uses the entity's equals.
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Rows count as unchanged when drugName and updatedAt both match; other fields are
            // ignored.
            return oldList[oldItemPosition].drugName == newList[newItemPosition].drugName &&
                   oldList[oldItemPosition].updatedAt == newList[newItemPosition].updatedAt
        }

        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            // The default DiffUtil payload is null, so changed rows are rebound in full.
            return super.getChangePayload(oldItemPosition, newItemPosition)
        }
    }
}
