/*
 * Shows the device type filter panel in a RecyclerView and turns checkbox changes into filter
 * updates on the shared SoldaTecViewModel. bind stores deviceType and wires the expand icon.
 * Expanding calls updateSubItemVisibility, which rebuilds one checkbox per item through
 * renderItems. Each checkbox sends its list index to onCompoundButtonUpdated, which updates the
 * item, selectedDeviceTypes and activeChipFilters, then runs filterEvents on Dispatchers.Default.
 */
package app.soldatec.viewholder

import android.view.LayoutInflater
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding2.CheckBoxItemBinding
import app.ui.binding2.ContentPanelBinding
import analytics.ViewUtils
import app.attrs.DrawableIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.ui.history.soldatec.SoldaTecViewModel
import com.evdabex.data.models.soldatec.ChipFilter
import com.evdabex.data.models.soldatec.FilterItemsType
import com.evdabex.data.models.soldatec.FilterType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeviceTypeViewHolder(
    private val binding: ContentPanelBinding,
    val soldaTecViewModel: SoldaTecViewModel
) : RecyclerView.ViewHolder(binding.root) {
    private lateinit var deviceType: FilterType.DeviceType

    /**
     * Uses the raw textString, without any mapping, as both the selection key and the chip text.
     * Chips are found by text only, so unchecking removes any chip with that text.
     */
    private fun onCompoundButtonUpdated(compoundButton: CompoundButton, checked: Boolean) {
        if (!::deviceType.isInitialized) return
        // The tag is the index into deviceType.itemList set in renderItems.
        val defaultDate = compoundButton.tag as Int
        val newList = deviceType.itemList
        newList[defaultDate].isSelected = checked
        deviceType.isFilterApplied = true

        val newLabel =  newList[defaultDate].textString

        // Update selection
        if(checked ){
            if(!soldaTecViewModel.selectedDeviceTypes.contains(newLabel))
                soldaTecViewModel.selectedDeviceTypes.add(newLabel)

            if(soldaTecViewModel.activeChipFilters.find { it.text == newLabel} == null) {
                // Inserted at index 0 so the newest chip comes first; the find check prevents
                // duplicate chips.
                soldaTecViewModel.activeChipFilters.add(0, ChipFilter(newLabel, FilterItemsType.DEVICE_TYPE))
            }
        }else{
            soldaTecViewModel.selectedDeviceTypes.remove(newLabel)
            soldaTecViewModel.activeChipFilters.find { it.text == newLabel }?.let { soldaTecViewModel.activeChipFilters.remove(it) }
        }

        // applyingFilter is set before filterEvents is launched on a background dispatcher, and
        // the handler returns without waiting for it.
        soldaTecViewModel.applyingFilter.setValue(true)
            CoroutineScope(Dispatchers.Default).launch {
                    soldaTecViewModel.filterEvents()
            }
    }

    private fun renderItems(deviceType: FilterType.DeviceType){
            val parentView = binding.subItemContainer
            parentView.removeAllViewsInLayout()

            val layoutInflater = LayoutInflater.from(itemView.context)

            for ((i, item) in deviceType.itemList.withIndex()) {
                val subItemBinding = CheckBoxItemBinding.inflate(layoutInflater, parentView, false)
                parentView.addView(subItemBinding.root)

                val checkBox = subItemBinding.checkBox
                checkBox.isEnabled = (!deviceType.isBasicUser)
                checkBox.tag = i
                // The listener is attached before isChecked is set. Rendering a selected item
                // therefore calls onCompoundButtonUpdated, which marks the filter applied and
                // starts a filter pass; the contains and find checks keep this from adding
                // duplicates.
                checkBox.setOnCheckedChangeListener { compoundButton: CompoundButton, checked: Boolean ->
                    onCompoundButtonUpdated(compoundButton, checked)
                }
                checkBox.isChecked = item.isSelected
                checkBox.text = item.textString
            }
    }

    private fun updateExpandIcon(isExpanded: Boolean) {
        val newIconId =
            if (isExpanded) DrawableIds.iconExpanded else DrawableIds.iconCollapsed
        binding.headerBinding.expandIcon.setImageResource(newIconId)
    }

    /**
     * Rows are rebuilt on each expansion; collapsing only hides the container and leaves the old
     * rows in it.
     */
    private fun updateSubItemVisibility(expanded: Boolean){
        // Show inner list
        ViewUtils.setViewHidden(binding.subItemContainer, !expanded)

        if (expanded) {
            renderItems(deviceType)
        }
    }


    /**
     * Stores the item, sets the title and applies its stored expanded state. The icon toggles
     * isExpanded on deviceType, and onClick then receives the new value.
     */
    fun bind(deviceType: FilterType.DeviceType, onClick: (Boolean) -> Unit) {
        this.deviceType = deviceType

        // Set the title
        binding.headerBinding.title.text = ViewUtils.getAppString(StringResources.deviceTypeFilterTitle)
        // Handle icon click
        binding.headerBinding.expandIcon.setOnClickListener {
            deviceType.isExpanded = !deviceType.isExpanded
            updateExpandIcon(deviceType.isExpanded)
            updateSubItemVisibility(deviceType.isExpanded)

            onClick(deviceType.isExpanded)
        }

        // Set initial icon state
        updateExpandIcon(deviceType.isExpanded)
        updateSubItemVisibility(deviceType.isExpanded)
    }
}
