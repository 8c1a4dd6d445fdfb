/*
 * Shows a fixed list of medical-condition UI models as rows, each bound by a
 * MedicalConditionViewHolder. Tapping a row stamps its model with the current time as UTC ISO text
 * plus the device's zone offset in seconds, then expands or collapses the row depending on its
 * selection flag. The item with id "none" excludes all the others. Picking any other item clears a
 * selected "none", and tapping "none" deselects every other item and resets its input text or
 * checkbox. getItems returns the same list objects, so callers read the state these taps edit.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util2.DateTimeUtil
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.kardiav2.model.profile.MedicalConditionUiModel
import com.evdabex.aliveecg.kardiav2.model.profile.SubMedicalConditionItemCheckBox
import com.evdabex.aliveecg.kardiav2.model.profile.SubMedicalConditionItemInputField
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import ui.viewholder.MedicalConditionViewHolder

/**
 * The list is held by reference and its models are edited in place, so the caller's objects change
 * too.
 */
class MedicalConditionsAdapter(private val context: Context, private val medicalConditionUiModelList: List<MedicalConditionUiModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val medicalConditionCell = LayoutInflater.from(parent.context).inflate(LayoutIds2.medicalConditionItem, parent, false)
        return MedicalConditionViewHolder(medicalConditionCell)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val items = medicalConditionUiModelList[position]
        if (viewHolder is MedicalConditionViewHolder) {
            viewHolder.bind(items)
            // The listener is set again on every bind and replaces the old one, so a recycled row
            // always acts on the item at its current position.
            viewHolder.getContainer().setOnClickListener {
                items.medicalConditionModel.recordedAt =
                    DateTimeUtil.formatIsoUtcMillis(DateTimeUtil.toUtc(DateTime.now()))
                // getOffset returns milliseconds, and dividing by 1000 gives seconds. For example,
                // a UTC+5:30 zone gives 19800000 ms, which becomes 19800.
                items.medicalConditionModel.recordedAtOffset =
                    DateTimeZone.getDefault().getOffset(DateTime.now().millis) / 1000
                // The flag is read before anything in this handler changes it, so a selected row
                // collapses and an unselected row expands.
                if (items.medicalConditionModel.isItemSelected) {
                    viewHolder.collapse(context, items)
                } else {
                    viewHolder.expand(context, items)
                }
                // Clear a Selected "None of the Above" Item
                if (items.medicalConditionModel.id != "none") {
                    for (item in medicalConditionUiModelList) {
                        if (item.medicalConditionModel.id == "none") {
                            if (item.medicalConditionModel.isItemSelected) {
                                item.medicalConditionModel.isItemSelected = false
                                // The position of "none" is not tracked, so the whole list is
                                // refreshed; break stops after the first selected "none".
                                notifyDataSetChanged()
                                break
                            }
                        }
                    }
                }

                // Clear all Selected Items without None of the Above listed
                if (items.medicalConditionModel.id == "none") {
                    // The "none" row itself has already been expanded or collapsed above, so this
                    // loop touches only the other rows.
                    for (item in medicalConditionUiModelList) {
                        // Irrelevant Item
                        if (item.medicalConditionModel.id == "none") {
                            continue
                        }
                        item.medicalConditionModel.isItemSelected = false
                        // Clear Input Field or Unselect CheckBox based on user selection
                        val subItem = item.subItem
                        if (subItem is SubMedicalConditionItemInputField) {
                            subItem.inputText = ""
                        }
                        if (subItem is SubMedicalConditionItemCheckBox) {
                            subItem.isChecked = false
                        }
                    }
                    // There is one refresh after all resets, and it runs even when nothing was
                    // selected.
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Each position gets its own view type, so a holder is only reused for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return medicalConditionUiModelList.size
    }

    fun getItems(): List<MedicalConditionUiModel> {
        return medicalConditionUiModelList
    }
}
