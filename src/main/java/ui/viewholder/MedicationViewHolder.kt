/*
 * Binds one medication row through a generated view binding: the drug name, a dosage line and a
 * divider. Its edit button switches MedicationDataViewModel to edit mode for that medication.
 */
package ui.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding2.MedicationItemBinding
import app.util2.ClickListener
import com.evdabex.aliveecg.kardiav2.model.profile.MedicationDataViewModel
import com.evdabex.data.local.model.MedicationsEntity

class MedicationViewHolder(private val binding: MedicationItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
    fun bind(medicationsEntity: MedicationsEntity, isLastItem: Boolean, medicationDataViewModel: MedicationDataViewModel){
        binding.txtTitle.text = medicationsEntity.drugName
        // Builds the subtitle by concatenation, so dosage 5 and dosageUnit mg give "5 mg"; a null
        // part shows as "null".
        binding.txtSubtitle.text = "" + medicationsEntity.dosage + " " + medicationsEntity.dosageUnit
        binding.divider.visibility = if (isLastItem) View.GONE else View.VISIBLE
        binding.editButton.setOnClickListener(object: ClickListener() {
            override fun doClick(view: View?) {
                // In this order, it sets edit mode, pushes the add/edit screen, then stores the
                // entity captured from this bind in getMedicationEntity().
                medicationDataViewModel.setEditMode(true)
                medicationDataViewModel.pushScreen(MedicationDataViewModel.Screen.ADD_EDIT_MEDICATION)
                medicationDataViewModel.getMedicationEntity().value = medicationsEntity
            }
        })
    }
}
