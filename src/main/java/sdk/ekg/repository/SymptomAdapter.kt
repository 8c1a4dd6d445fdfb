/*
 * Binds SymptomModel rows where each click flips only that row's isItemSelected, so several
 * symptoms can be selected, reports the new value to selectionListener, and redraws all rows. The
 * row at index size - 2 is the free-text row: a click on it also flips isExpanded, which
 * setExpanded turns into the edit field's visibility, while a click on any other row collapses it
 * in the model. Typed text is not written into the model; each change is sent to textListener as
 * the label, ": " and the text, together with the row's current selected flag. Styling is
 * recomputed from isItemSelected on each bind.
 */
package sdk.ekg.repository

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView

/**
 * RecyclerView adapter for the symptom selection screen.
 *
 * Each row toggles its symptom when clicked. The second-to-last item is "Other":
 * clicking it also toggles an inline AppCompatEditText for free-text entry.
 *
 * Interface callbacks:
 * - **SymptomSelectionListener** -> symptom checked/unchecked
 * - **SymptomTextListener** -> "Other" text changed, reported as "label: text"
 *
 * Both listeners are optional.
 */
class SymptomAdapter(
    private var symptoms: List<SymptomModel>,
    private val context: Context,
) : RecyclerView.Adapter<SymptomAdapter.SymptomViewHolder>() {

    var selectionListener: SymptomSelectionListener? = null
    var textListener: SymptomTextListener? = null

    interface SymptomSelectionListener {
        /**
         * isItemSelected is the model's flag after the click has flipped it.
         */
        fun onSymptomSelected(it: SymptomModel, isItemSelected: Boolean)
    }

    interface SymptomTextListener {
        /**
         * The string is the row label, ": " and the typed text.
         */
        fun onSymptomTextChanged(it: String, isItemSelected: Boolean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SymptomAdapter.SymptomViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_symptom, parent, false)
        return SymptomViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SymptomAdapter.SymptomViewHolder, position: Int) {
        val textString = symptoms[position].textString
        holder.textView.text = textString
        val symptomsModal = symptoms[position]
        var stringSelected: String? = null

        // Applied to every row; the check below then hides the field on all rows except "Other",
        // so only that row can show it.
        holder.setExpanded(symptomsModal)

        if (position != symptoms.size - 2) {
            holder.expandedLayout.visibility = View.GONE
        }

        holder.rowLayout.setOnClickListener {
            // Starting with both flags false, one click on "Other" selects and expands it, and a
            // second click unselects and collapses it.
            symptomsModal.isItemSelected = !symptomsModal.isItemSelected
            if (position == symptoms.size - 2) //Other button
               symptomsModal.isExpanded = !symptomsModal.isExpanded
            else {
                holder.expandedLayout.visibility = View.GONE
                // Runs whether this click checks or unchecks the row.
                symptoms[symptoms.size - 2].isExpanded = false
                stringSelected = textString
            }
            selectionListener?.onSymptomSelected(symptomsModal, symptomsModal.isItemSelected)
            // Redraws all rows, so the "Other" row picks up its collapsed state and every row gets
            // its new styling.
            notifyDataSetChanged()
        }

        // Detaches the watcher from the holder's previous binding, which would otherwise report
        // text under that row's label.
        holder.textWatcher?.let { holder.editText.removeTextChangedListener(it) }
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // With label "Other" and typed "dizzy", the listener gets "Other: dizzy"; it fires
                // on each change, so partial strings such as "Other: d" are sent too, with the
                // selected flag as it stands at that moment.
                stringSelected = textString + ": " + s
                textListener?.onSymptomTextChanged(stringSelected ?: "", symptomsModal.isItemSelected)
            }

            override fun afterTextChanged(s: Editable) {
            }
        }
        holder.textWatcher = textWatcher
        holder.editText.addTextChangedListener(textWatcher)

        // Styling follows the model flag on every bind.
        if (symptomsModal.isItemSelected) {
            holder.rowLayout.setBackgroundResource(R.drawable.bg_row_selected)
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.row_text_selected))
            holder.checkBox.buttonDrawable = ContextCompat.getDrawable(context, R.drawable.ic_symptom_checked)
            holder.checkBox.buttonTintList = ContextCompat.getColorStateList(
                context, R.color.row_text_selected)
        } else {
            holder.rowLayout.setBackgroundResource(R.drawable.bg_row_unselected)
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.row_text_unselected))
            holder.checkBox.buttonDrawable = ContextCompat.getDrawable(context, R.drawable.ic_symptom_unchecked)
            holder.checkBox.buttonTintList = ContextCompat.getColorStateList(
                context, R.color.row_text_unselected)
        }


    }

    override fun getItemCount(): Int = symptoms.size

    inner class SymptomViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val textView: MaterialTextView = itemView.findViewById(R.id.symptom_text)
        val checkBox: CheckBox = itemView.findViewById(R.id.row_checkbox)
        val rowLayout: ConstraintLayout = itemView.findViewById(R.id.symptom_row)
        val expandedLayout: ConstraintLayout = itemView.findViewById(R.id.symptom_expanded)
        val editText: AppCompatEditText = itemView.findViewById(R.id.lecg_other)
        var textWatcher: TextWatcher? = null

        fun setExpanded(symptomModel: SymptomModel) {
            val isExpanded = symptomModel.isExpanded
            expandedLayout.visibility = if (isExpanded) View.VISIBLE else View.GONE
        }
    }
}
