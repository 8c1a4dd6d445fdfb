package app.adapters

import analytics.FlagHolder
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.care.ui.CaregiverSelectViewHolder
import app.care.ui.RowClickViewHolder
import app.util2.ClickListener
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.kardiav2.model.care.CaregiverListItem
import com.evdabex.aliveecg.kardiav2.ui.care.innercircle.AddCaregiverActivity
import com.evdabex.aliveecg.kardiav2.viewmodel.SendReportViewModel
import com.evdabex.data.models.Caregiver

/**
 * This adapter knows how to create two different item views: a checkbox-enabled caregiver list
 * item view and an "add caregiver" section header (last element in the list). It manages data
 * state for the caregiver selections and informs the SendReportViewModel when the set of
 * selections changes. It also notifies the listener when the set of selections has changed.
 */
internal class CaregiverListAdapter(
    private val fragmentActivity: FragmentActivity,
    careGiverList: List<Caregiver>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>()  {
    enum class ViewType {
        CHECKBOX_LIST,
        ADD_CAREGIVER
    }
    interface SelectionListener {
        fun onSelectionChanged()
    }
    private var caregivers: List<Caregiver>? = careGiverList
    private var items: MutableList<CaregiverListItem> = mutableListOf()
    private var viewModel: SendReportViewModel? = null
    private var listener: SelectionListener? = null

    init {
        // The view model must exist before the first rebuild, because rebuildItems() restores
        // checked state from viewModel.selectedCaregivers. Swapping these two calls would start
        // every row unchecked.
        createViewModel()
        updateCaregivers(caregivers)
    }

    // pull selection state from our cached list; useful when onBindViewHolder() destroys
    // and recreates a view holder as we scroll up and down.
    private fun rebuildItems(careGiverList: List<Caregiver>?) {
        // fresh start
        items = mutableListOf()
        careGiverList?.forEach {
            items.add(CaregiverListItem(it))
        }
        // Selections are restored by email, not by object identity. Every item sharing a selected
        // email is checked. The cost is caregivers × selected comparisons.
        viewModel?.selectedCaregivers?.forEach { selectedCaregiver ->
            items.forEach {
                if (it.email == selectedCaregiver.email) {
                    it.isSelected = true
                }
            }
        }
    }

    private fun createViewModel() {
        // The view model is scoped to the activity, so the selection is shared with other users of
        // SendReportViewModel in that activity and outlives this adapter.
        viewModel = ViewModelProvider(fragmentActivity).get(SendReportViewModel::class.java)
    }

    internal fun setListener(listener: SelectionListener) {
        this.listener = listener
    }

    // hands the currently selected caregivers to the view model
    private fun submitSelection(selectState: Boolean) {
        val selectedCaregivers = mutableListOf<CaregiverListItem>()
        items.forEach { if (it.isSelected) { selectedCaregivers.add(it) } }
        // Each change replaces the whole view-model selection with every item whose isSelected is
        // set, not only the row that was toggled.
        viewModel?.selectedCaregivers = selectedCaregivers
    }

    // item count is the caregiver count plus one ("add caregiver" item) View
    override fun getItemCount() = items.count() + 1
        
    /**
     * The last position is always the add-caregiver row. With a null or empty list, itemCount is 1
     * and position 0 is that row.
     */
    override fun getItemViewType(position: Int) =
        if (position == itemCount - 1) {
            ViewType.ADD_CAREGIVER.ordinal
        }
        else {
            ViewType.CHECKBOX_LIST.ordinal
        }

    // sets the callback on the viewHolder that is notified when the caregiver checkbox
    // changes state
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType)
        {
            ViewType.CHECKBOX_LIST.ordinal -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.sos_select_contact_item, parent, false)
                val viewHolder =
                    CaregiverSelectViewHolder(v)
                viewHolder.setSelectionCallback(object : FlagHolder<Boolean>() {
                    override fun update() {
                        // The view model is updated before the listener fires, so a listener that
                        // reads selectedCaregivers sees the new set.
                        submitSelection(enabled)
                        this@CaregiverListAdapter.listener?.onSelectionChanged()
                    }
                })
                return viewHolder
            }
            else -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_row_static_call_to_action, parent, false)
                val viewHolder = RowClickViewHolder(v)
                viewHolder.setOnRowClickListener(
                    AddCaregiverClickListener()
                )
                return  viewHolder
            }
        }
    }

    // populates the CaregiverSelectViewHolder with data from the CaregiverListItem
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because every position except the last maps to CHECKBOX_LIST. The
        // add-caregiver row has nothing to bind.
        if (position != itemCount - 1) {
            (holder as CaregiverSelectViewHolder).bind(items[position])
        }
    }

    // update the list and force a refresh on the recycler view
    fun updateCaregivers(caregivers: List<Caregiver>?) {
        rebuildItems(caregivers)
        // A full refresh rebinds every row, including the trailing add-caregiver row.
        notifyDataSetChanged()
    }

    class AddCaregiverClickListener : ClickListener() {
        override fun doClick(view: View) {
            val context = view.context
            val intent = Intent(context, AddCaregiverActivity::class.java)
            // Setting this flag lets the start succeed even when the view's context is not an
            // Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
