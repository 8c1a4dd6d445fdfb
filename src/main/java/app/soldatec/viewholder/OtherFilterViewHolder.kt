package app.soldatec.viewholder

import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import analytics.ViewUtils
import app.ui.binding2.OtherFilterBinding
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.ui.history.soldatec.SoldaTecViewModel
import com.evdabex.data.models.soldatec.ChipFilter
import com.evdabex.data.models.soldatec.FilterItemsType
import com.evdabex.data.models.soldatec.FilterType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Renders the 'other' filter section. Each checkbox change updates the shared view model lists and
 * restarts filtering.
 */
class OtherFilterViewHolder(
    private val binding: OtherFilterBinding,
    val soldaTecViewModel: SoldaTecViewModel
) : RecyclerView.ViewHolder(binding.root) {

    // The 'other' filter associated with this view holder
    private var otherFilter: FilterType.Other? = null

    /**
     * Binds the 'other' filter data to the view holder.
     *
     * @param otherFilter The 'other' filter data to bind.
     * @param onClick Callback function to handle 'other' filter click events.
     */
    fun bind(otherFilter: FilterType.Other, onClick: (Boolean) -> Unit) {
        // Kept so checkbox listeners, which carry only an index in their tag, can reach itemList.
        this.otherFilter = otherFilter

        // Configure header based on user type
        if (otherFilter.isBasicUser) {
            // Basic users get no header, so they cannot collapse the section;
            // updateSubItemVisibility always shows their sub-items.
            binding.headerBinding.root.visibility = View.GONE
        } else {
            binding.headerBinding.root.visibility = View.VISIBLE
            binding.headerBinding.title.text = ViewUtils.getAppString(StringResources.otherFilterTitle)
            // Set click listener for the expand icon
            binding.headerBinding.expandIcon.setOnClickListener {
                // The expanded flag is stored on the filter object, so the state survives the
                // holder being rebound.
                otherFilter.isExpanded = !otherFilter.isExpanded
                updateExpandIcon(otherFilter.isExpanded)
                updateSubItemVisibility(otherFilter.isExpanded, isBasicUser = false)
                onClick(otherFilter.isExpanded)
            }
            // Set initial state of expand icon
            updateExpandIcon(otherFilter.isExpanded)
        }
        updateSubItemVisibility(otherFilter.isExpanded, otherFilter.isBasicUser)
    }

    /**
     * Updates the visibility of the sub-item container based on the expanded state and user type.
     *
     * @param isExpanded Whether the 'other' filter is expanded.
     * @param isBasicUser Whether the user is a basic user.
     */
    private fun updateSubItemVisibility(isExpanded: Boolean, isBasicUser: Boolean) {
        // Hide sub-item container unless expanded or for a basic user
        ViewUtils.setViewHidden(
            view = binding.subItemContainer, hidden = !isExpanded && !isBasicUser
        )
        // Sub-items are rebuilt only when shown; a collapsed section keeps its old, hidden views.
        if (isExpanded || isBasicUser) {
            otherFilter?.let { renderSubItems(it) }
        }
    }

    /**
     * Updates the expand icon based on the expanded state.
     *
     * @param isExpanded Whether the 'other' filter is expanded.
     */
    private fun updateExpandIcon(isExpanded: Boolean) {
        val iconResource =
            if (isExpanded) DrawableResources.expandedIcon else DrawableResources.collapsedIcon
        binding.headerBinding.expandIcon.setImageResource(iconResource)
    }

    /**
     * Renders the sub-items of the 'other' filter.
     *
     * @param other The 'other' filter data to render.
     */
    private fun renderSubItems(other: FilterType.Other) {
        binding.subItemContainer.removeAllViewsInLayout()
        val inflater = LayoutInflater.from(itemView.context)
        other.itemList.forEachIndexed { index, otherData ->
            val view: View = inflater.inflate(LayoutIds2.otherFilterCheckBoxItem, binding.subItemContainer, false)
            binding.subItemContainer.addView(view)

            val checkBox = view.findViewById<AppCompatCheckBox>(ResourceIds.filterCheckBox)
            checkBox.apply {
                isEnabled = otherData.isEnabled
                // Index into itemList, read back by onCompoundButtonUpdated.
                tag = index
                setOnCheckedChangeListener { buttonView, isChecked ->
                    onCompoundButtonUpdated(
                        buttonView = buttonView, isChecked = isChecked
                    )
                }
                // Set after the listener is attached, so a selected item fires
                // onCompoundButtonUpdated while rendering. That sets filterApplied and starts
                // filterEvents.
                isChecked = otherData.isSelected
                // The count is added only for disabled items: textString "A" with count 3 gives "A
                // (3)" when disabled and "A" when enabled.
                text = "${otherData.textString}" + (if (otherData.isEnabled.not()) {
                    " (${otherData.count})"
                } else "")
            }
        }
    }

    /**
     * Handles the compound button state update event.
     *
     * @param buttonView The compound button that was updated.
     * @param isChecked Whether the compound button is checked.
     */
    private fun onCompoundButtonUpdated(buttonView: CompoundButton, isChecked: Boolean) {
        // otherFilter is a var, so it does not smart-cast after this guard and the code below
        // still needs !!.
        otherFilter ?: return
        val index = buttonView.tag as Int
        otherFilter!!.itemList[index].isSelected = isChecked
        otherFilter!!.isFilterApplied = true

        // Get the text string of the filter item
        val buttonText = otherFilter!!.itemList[index].textString
        if (isChecked) {
            // Add the item to the selected other filters list if it's not already present
            if (!soldaTecViewModel.selectedOtherFilters.contains(buttonText)) {
                // New selections go to the front, and the contains check keeps the list free of
                // duplicates.
                soldaTecViewModel.selectedOtherFilters.add(0, buttonText)
            }
            // Add the chip to the active chip filters list if it's not already present
            if (!soldaTecViewModel.activeChipFilters.any { it.text == buttonText }) {
                // The check above matches on text only, so a chip of another type with the same
                // text blocks this one.
                soldaTecViewModel.activeChipFilters.add(
                    0, ChipFilter(
                        text = buttonText, filterType = FilterItemsType.OTHER
                    )
                )
            }
        } else {
            // Remove the item from the selected other filters list
            soldaTecViewModel.selectedOtherFilters.remove(buttonText)
            // Remove the chip from the active chip filters list
            soldaTecViewModel.activeChipFilters.firstOrNull { it.text == buttonText }?.let {
                // Removes only the first chip with this text, whatever its type.
                soldaTecViewModel.activeChipFilters.remove(it)
            }
        }
        // Apply the filter
        soldaTecViewModel.applyingFilter.value = true
        // applyingFilter is already true when filterEvents starts. On Dispatchers.Main the
        // launched block runs after this listener returns.
        CoroutineScope(Dispatchers.Main).launch {
            soldaTecViewModel.filterEvents()
        }
    }
}
