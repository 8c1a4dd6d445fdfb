/*
 * Binds ActivityModel rows so that one row is selected at a time. A row click clears the flag of
 * the row clicked before, marks the clicked model, reports it to selectionListener, and redraws
 * the whole list. The row at index size - 2 has an inline edit field whose visibility follows its
 * model's isExpanded: clicking that row toggles the flag, and clicking any other row clears it.
 * Each holder's TextWatcher is replaced on every bind and writes typed text into the bound model's
 * expandedTxt. Row styling is recomputed from isItemSelected on each bind, so the models hold all
 * state between clicks and redraws.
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
 * RecyclerView adapter for the activity selection screen.
 *
 * Only one activity is selected at a time. The second-to-last item is "Other":
 * clicking it toggles an inline AppCompatEditText whose text is stored in the
 * model's expandedTxt.
 *
 * Every selection is reported to the optional [ActivitySelectionListener].
 *
 * @param activities  The list of activity models to display.
 * @param context     The context used for resource resolution and colors.
 */
class ActivityAdapter(
    private var activities: List<ActivityModel>,
    private val context: Context
) : RecyclerView.Adapter<ActivityAdapter.ActivityViewHolder>() {

    /**
     * Index of the row clicked last, used only to clear that row's flag on the next click; -1
     * means none and fails the indices check below.
     */
    private var selectedPosition = -1 // No selection initially

    /**
     * Called on every row click with the clicked model, including repeat clicks on the same row.
     */
    var selectionListener: ActivitySelectionListener? = null
    var activityListener: ActivityListener? = null

    interface ActivitySelectionListener {
        fun onActivitySelected(it :ActivityModel)
    }
    interface ActivityListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_activity, parent, false)
        return ActivityViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        val textString = activities[position].textString
        holder.textView.text = textString
        val activityModel = activities[position]
        var stringSelected: String? = null
        // Index of the "Other" row, second from the end: with six activities it is 4.
        val otherPos = activities.size - 2

        if (position == otherPos) { //Other button
         holder.setExpanded(activityModel)
        } else {
            holder.expandedLayout.visibility = View.GONE
        }

        // The captured position and model stay valid because each click ends in
        // notifyDataSetChanged, which rebinds every visible row with fresh listeners.
        holder.rowLayout.setOnClickListener {
            val previousIndex = selectedPosition
            // Deselect previous selection
            if (previousIndex in activities.indices && previousIndex != position) {
                activities[previousIndex].isItemSelected = false
            }
            // Select current item
            selectedPosition = position
            activityModel.isItemSelected= true
            if (position == otherPos) {//Other button
                // A second click on "Other" collapses the field but leaves the row selected.
                activityModel.isExpanded = !activityModel.isExpanded //to expand the other which is input field
                selectionListener?.onActivitySelected(activityModel)
            }
            else {

                holder.expandedLayout.visibility = View.GONE
                // Collapsing through the model makes the rebind that follows hide the field on the
                // "Other" row, wherever that row is bound.
                activities[otherPos].isExpanded = false
                stringSelected = textString
                selectionListener?.onActivitySelected(activityModel)
            }
            notifyDataSetChanged()
        }

        // A recycled holder still carries the watcher of its previous model; if it were not
        // removed, typing would also overwrite that model's expandedTxt.
        holder.textWatcher?.let { holder.editText.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Stores the full text on every change, so expandedTxt holds the field's latest
                // content at all times.
                activityModel.expandedTxt = s.toString()

            }

            override fun afterTextChanged(s: Editable) {
            }
        }
        holder.editText.addTextChangedListener(watcher)
        holder.textWatcher = watcher
        // Look is taken from the model flag on each bind, so the redraw after a click restyles
        // both the newly selected row and the one selected before.
        if (activityModel.isItemSelected) {
            holder.rowLayout.setBackgroundResource(R.drawable.bg_row_selected)
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.row_text_selected))
            holder.checkBox.buttonDrawable = ContextCompat.getDrawable(context, R.drawable.ic_activity_checked)
            holder.checkBox.buttonTintList = ContextCompat.getColorStateList(
                context, R.color.row_text_selected)
        } else {
            holder.rowLayout.setBackgroundResource(R.drawable.bg_row_unselected)
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.row_text_unselected))
            holder.checkBox.buttonDrawable = ContextCompat.getDrawable(context, R.drawable.ic_activity_unchecked)
            holder.checkBox.buttonTintList = ContextCompat.getColorStateList(
                context, R.color.row_text_unselected)
        }
    }



    override fun getItemCount(): Int = activities.size

    inner class ActivityViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val textView: MaterialTextView = v.findViewById(R.id.activity_text)
        val checkBox: CheckBox = v.findViewById(R.id.row_checkbox)
        val rowLayout: ConstraintLayout = v.findViewById(R.id.activity_row)
        val expandedLayout: ConstraintLayout = v.findViewById(R.id.activity_expanded)
        val editText: AppCompatEditText = v.findViewById(R.id.lecg_other)
        var textWatcher: TextWatcher? = null

        /**
         * Called only for the "Other" row; it requests focus on every such bind, including rebinds
         * caused by clicks on other rows.
         */
        fun setExpanded(activityModel: ActivityModel) {
            val isExpanded = activityModel.isExpanded
            expandedLayout.visibility = if (isExpanded) View.VISIBLE else View.GONE
            expandedLayout.requestFocus()
        }
    }
}
