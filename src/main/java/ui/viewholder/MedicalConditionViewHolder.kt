/*
 * Draws one medical-condition row with a main checkbox and an optional sub-item, which is either a
 * checkbox or a text input. bind picks the title text and calls expand or collapse depending on
 * isItemSelected. Those two write the selection into the model, restyle the row, and let
 * updateSubItem show, fill and wire the matching sub-item. Edits in the sub-item flow back through
 * listeners into both the sub-item and medicalConditionModel. The input field's tag holds the
 * current TextWatcher so that a rebind can remove it before adding a new one.
 */
package ui.viewholder

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat.getColor
import androidx.core.content.ContextCompat.getColorStateList
import androidx.core.content.ContextCompat.getDrawable
import androidx.recyclerview.widget.RecyclerView
import app.attrs.DrawableIds
import app.attrs.StringIds
import app.attrs.ViewIds
import com.evdabex.aliveecg.kardiav2.model.profile.MedicalConditionUiModel
import com.evdabex.aliveecg.kardiav2.model.profile.SubMedicalConditionItemCheckBox
import com.evdabex.aliveecg.kardiav2.model.profile.SubMedicalConditionItemInputField

class MedicalConditionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val rootLayout: ConstraintLayout = itemView.findViewById(ViewIds.medicalConditionContainer)
    private val title: TextView = itemView.findViewById(ViewIds.medicalConditionTitle)
    private val checkBox: CheckBox = itemView.findViewById(ViewIds.medicalConditionCheckBox)
    private val inputLayout: ConstraintLayout = itemView.findViewById(ViewIds.subItemInputLayout)
    private val inputTitle: TextView = itemView.findViewById(ViewIds.subItemInputTitle)
    private val inputField: AppCompatEditText = itemView.findViewById(ViewIds.subItemInputField)
    private val subCheckBox: CheckBox = itemView.findViewById(ViewIds.subItemCheckBox)

    /**
     * Gives callers the row container, the same view whose background expand and collapse change.
     */
    fun getContainer(): ConstraintLayout = rootLayout

    /**
     * Only one sub-item kind is visible at a time; each of these helpers hides the other kind.
     */
    private fun showCheckBoxSubItem() {
        inputLayout.visibility = View.GONE
        subCheckBox.visibility = View.VISIBLE
    }

    private fun showInputSubItem() {
        subCheckBox.visibility = View.GONE
        inputLayout.visibility = View.VISIBLE
    }

    /**
     * When visibile is false, both sub-item views are hidden and nothing is wired. Otherwise the
     * branch follows the runtime class of subItem. A null subItem fails both type checks and
     * reaches the final block, which hides both views.
     */
    private fun updateSubItem(
        visibile: Boolean,
        medicalConditionUiModel: MedicalConditionUiModel
    ) {
        if (!visibile) {
            inputLayout.visibility = View.GONE
            subCheckBox.visibility = View.GONE
            return
        }
        if (medicalConditionUiModel.subItem is SubMedicalConditionItemCheckBox) {
            showCheckBoxSubItem()
            subCheckBox.text = (medicalConditionUiModel.subItem as SubMedicalConditionItemCheckBox).subItemTitle
            // Restores the stored checked state; the listener set next writes later toggles back
            // into this same model.
            subCheckBox.isChecked = (medicalConditionUiModel.subItem as SubMedicalConditionItemCheckBox).isChecked
            // A view holds one OnCheckedChangeListener, so this replaces the one from any earlier
            // bind.
            subCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
                onSubItemCheckedChanged(medicalConditionUiModel, buttonView, isChecked)
            }

        } else if (medicalConditionUiModel.subItem is SubMedicalConditionItemInputField) {
            showInputSubItem()
            inputTitle.text = (medicalConditionUiModel.subItem as SubMedicalConditionItemInputField).subItemTitle
            inputField.hint = (medicalConditionUiModel.subItem as SubMedicalConditionItemInputField).hint

            val text = (medicalConditionUiModel.subItem as SubMedicalConditionItemInputField).inputText

            if (text != null) {
                inputField.setText(text)
            }

            // Only afterTextChanged does work. It copies the full field text into the sub-item's
            // inputText and into medicalConditionModel.subItemData, so both match what is shown.
            val textWatcher: TextWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(textChanged: Editable?) {
                    (medicalConditionUiModel.subItem as SubMedicalConditionItemInputField).inputText = textChanged.toString()
                    medicalConditionUiModel.medicalConditionModel.subItemData = textChanged.toString()
                }
            }

            // the watcher of an earlier bind is kept in the tag so it can be replaced
            val att = inputField.tag

            // A text field keeps every watcher added to it. Without this removal, each rebind
            // would add one more, and models bound earlier would keep receiving edits.
            if (att != null && att is TextWatcher) {
                inputField.removeTextChangedListener(att)
            }

            inputField.addTextChangedListener(textWatcher)
            // The next bind finds the watcher to remove only through this tag, so the tag of this
            // field must hold nothing else.
            inputField.tag = textWatcher

        }

        if (medicalConditionUiModel.subItem == null) {
            inputLayout.visibility = View.GONE
            subCheckBox.visibility = View.GONE
        }
    }

    /**
     * Keeps the sub-item's isChecked and the model's subItemSelected equal to the sub-item
     * checkbox.
     */
    private fun onSubItemCheckedChanged(
        medicalConditionUiModel: MedicalConditionUiModel,
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        (medicalConditionUiModel.subItem as SubMedicalConditionItemCheckBox).isChecked = isChecked
        medicalConditionUiModel.medicalConditionModel.subItemSelected = isChecked
    }

    /**
     * Marks the condition selected and expanded, shows its sub-item, and switches the background,
     * title color, checkbox drawable and tint to the selected styles. It does not change
     * checkBox.isChecked; only bind sets that.
     */
    fun expand(context: Context, medicalConditionUiModel: MedicalConditionUiModel) {
        medicalConditionUiModel.medicalConditionModel.isItemSelected = true
        medicalConditionUiModel.isExpanded = true
        updateSubItem(true, medicalConditionUiModel)
        rootLayout.setBackgroundResource(DrawableIds.medicalConditionSelectedBackground)
        title.setTextColor(getColor(context, StringIds.medicalConditionSelectedColor))
        checkBox.setButtonDrawable(getDrawable(context, DrawableIds.checkBoxSelected))
        checkBox.buttonTintList = getColorStateList(context, StringIds.medicalConditionSelectedColor)
    }

    /**
     * Mirrors expand: it clears the selected and expanded flags, hides both sub-item views and
     * restores the default styles. The sub-item's stored values are left as they were.
     */
    fun collapse(context: Context, medicalConditionUiModel: MedicalConditionUiModel) {
        medicalConditionUiModel.medicalConditionModel.isItemSelected = false
        medicalConditionUiModel.isExpanded = false
        updateSubItem(false, medicalConditionUiModel)
        rootLayout.setBackgroundResource(DrawableIds.medicalConditionDefaultBackground)
        title.setTextColor(getColor(context, StringIds.medicalConditionDefaultColor))
        checkBox.setButtonDrawable(getDrawable(context, DrawableIds.checkBoxDefault))
        checkBox.buttonTintList = getColorStateList(context, StringIds.medicalConditionDefaultColor)
    }

    /**
     * localizedText wins over displayText when it is non-null. isItemSelected drives both the
     * checkbox and the choice of expand or collapse, and each of those writes back the same value.
     * For example, an unselected model with a checkbox sub-item shows unchecked, with both
     * sub-item views GONE.
     */
    fun bind(medicalConditionUiModel: MedicalConditionUiModel) {
        if (medicalConditionUiModel.medicalConditionModel.localizedText != null) {
            title.text = medicalConditionUiModel.medicalConditionModel.localizedText
        } else {
            title.text = medicalConditionUiModel.medicalConditionModel.displayText
        }
        checkBox.isChecked = medicalConditionUiModel.medicalConditionModel.isItemSelected
        if (medicalConditionUiModel.medicalConditionModel.isItemSelected) {
            expand(itemView.context, medicalConditionUiModel)
        } else {
            collapse(itemView.context, medicalConditionUiModel)
        }
    }
}
