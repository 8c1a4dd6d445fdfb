/*
 * Binds one surgical-history row using the medication row layout. Tapping the row or its edit
 * button opens AddEditSurgicalHistoryActivity for that surgery. Each tap first sets edit mode on
 * SurgicalHistoryViewModel, then passes that flag and the entity as intent extras.
 */
package ui.viewholder

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding2.MedicationItemBinding
import app.util2.ClickListener
import com.evdabex.aliveecg.kardiav2.model.profile.SurgicalHistoryViewModel
import com.evdabex.aliveecg.kardiav2.ui.profile.AddEditSurgicalHistoryActivity
import com.evdabex.data.local.model.SurgicalEntity
import java.io.Serializable

class SurgicalViewHolder(private val binding: MedicationItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
    fun bind(surgicalEntity: SurgicalEntity, isLastItem: Boolean, viewModel: SurgicalHistoryViewModel){
        binding.txtTitle.text = surgicalEntity.surgicalName
        binding.txtSubtitle.text = surgicalEntity.surgicalDate
        binding.divider.visibility = if (isLastItem) View.GONE else View.VISIBLE
        // The row and its Edit pencil both open the surgery's edit form.
        listOf(binding.itemContainer, binding.editButton).forEach { it.setOnClickListener(object: ClickListener() {
            override fun doClick(view: View?) {
                viewModel.setEditMode(true)
                var intent = Intent(itemView.context, AddEditSurgicalHistoryActivity::class.java)
                // The flag is read back from isInEditMode right after setEditMode(true); the cast
                // to Serializable? selects the Serializable overload of putExtra.
                intent.putExtra("is_edit_mode", viewModel.isInEditMode.value as Serializable?)
                intent.putExtra("surgery_history", surgicalEntity)
                (itemView.context as Activity).startActivityForResult(intent, 10004)
            }
        }) }
    }
}
