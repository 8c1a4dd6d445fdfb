package app.soldatec.viewholder

import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import analytics.ViewUtils
import app.ui.binding2.CheckBoxItemBinding
import app.ui.binding2.ReadingSummaryBinding
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.ui.history.soldatec.SoldaTecViewModel
import com.evdabex.data.models.soldatec.CheckBoxItem
import com.evdabex.data.models.soldatec.ChipFilter
import com.evdabex.data.models.soldatec.FilterItemsType
import com.evdabex.data.models.soldatec.FilterType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * ViewHolder for the predefined user section of the ECG filter page.
 */
class UserTypeViewHolder(
        private val binding: ReadingSummaryBinding,
        soldaTecViewModel: SoldaTecViewModel
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Set by bind(). While it is null, checkbox toggles change nothing.
     */
    private var userFilter: FilterType.User? = null
    val viewModel: SoldaTecViewModel = soldaTecViewModel

    /**
     * When the filter is expanded, create the checkboxes and add it to the view to be displayed.
     * @param user User type filter object.
     */
    private fun renderSubItems(user: FilterType.User) {
        // Clears rows from an earlier expand or an earlier bind of this recycled holder, so
        // checkboxes are not added twice.
        binding.subItemContainer.removeAllViewsInLayout()
        val inflater = LayoutInflater.from(itemView.context)
        user.itemList.forEachIndexed { index: Int, userItem: CheckBoxItem ->
            val radioButton = CheckBoxItemBinding.inflate(inflater, binding.subItemContainer, false)
            binding.subItemContainer.addView(radioButton.root)
            with(radioButton.checkBox) {
                // Basic users see the options but cannot change them.
                isEnabled = !user.isBasicUser
                // onCheckBoxToggled reads this tag to find the row's position in itemList, so it
                // must stay the Int index.
                tag = index
                // The listener is attached before isChecked is set, so restoring a selected item
                // also goes through onCheckBoxToggled.
                setOnCheckedChangeListener { compoundButton, isChecked -> onCheckBoxToggled(compoundButton, isChecked) }
                // set default values
                isChecked = userItem.isSelected
                text = userItem.textString
            }
        }
    }

    /**
     * Sets the expand icon according to the expand state.
     *
     * @param isExpanded Flag of the expand state of the user type item.
     **/
    private fun updateExpandIcon(isExpanded: Boolean) {
        val resId = if (isExpanded) DrawableResources.expandedArrow else DrawableResources.collapsedArrow
        binding.header.expandIcon.setImageResource(resId)
    }

    /**
     * The listener for the checkbox toggle.
     *
     * @param compoundButton CheckBox object.
     * @param isChecked Flag of whether the checkbox is checked.
     **/
    private fun onCheckBoxToggled(compoundButton: CompoundButton, isChecked: Boolean) {
        // get the sub item position and title
        userFilter?.let {
            // The tag is the itemList index set in renderSubItems. The cast throws if it is not an
            // Int.
            val position: Int = compoundButton.tag as Int
            val title: String = it.itemList[position].textString
            // set the sub item accordingly
            it.itemList[position].isSelected = isChecked
            // Set on uncheck as well, so the flag stays true even after every box is cleared.
            it.isFilterApplied = true
            if (isChecked) {
                // simply pile up different selection types
                if (!viewModel.selectedUsers.contains(title)) {
                    // The newest selection goes first. The contains check keeps each title in the
                    // list only once.
                    viewModel.selectedUsers.add(0, title)
                }
                // if this filter type is not in filter chip list, add it in.
                var filter = viewModel.activeChipFilters.find { chipFilter -> chipFilter.text == title }
                // Chips are matched by title text, so checking an item twice leaves one chip.
                if (filter == null) {
                    viewModel.activeChipFilters.add(0, ChipFilter(title, FilterItemsType.USER))
                }
            } else {
                viewModel.selectedUsers.remove(title)
                // remove from the active filter list
                var filter = viewModel.activeChipFilters.find { chipFilter -> chipFilter.text == title }
                if (filter != null) {
                    // remove() drops the first chip with this title, and the find above can return
                    // only that one.
                    viewModel.activeChipFilters.remove(filter)
                }
            }
            // Raised before filterEvents starts, because the filtering runs later inside the
            // coroutine.
            viewModel.applyingFilter.value = true
            // call view model to filter the events
            CoroutineScope(Dispatchers.Main).launch {
                // Every toggle starts its own coroutine on the main thread.
                viewModel.filterEvents()
            }
        }
    }

    /**
     * The listener for the header section.
     *
     * @param userFilter Set of filter items based on the user type.
     * @param onClick Listener when the header is clicked.
     * @param view The view that the listener is attached to.
     **/
    private fun onHeaderClick(userFilter: FilterType.User, onClick: (Boolean) -> Unit, view: View) {
        // Toggle the expand state
        userFilter.isExpanded = !(userFilter.isExpanded)
        // The icon and rows are updated before the caller sees the new state.
        updateExpandIcon(userFilter.isExpanded)
        updateSubItemVisibility(userFilter.isExpanded)
        onClick(userFilter.isExpanded)
    }

    /**
     * When the user filter section is expanded or collapsed, update the sub items' visibility.
     * If items are shown, need to render and add the views.
     * @param isExpanded Flag of the state of the header.
     */
    private fun updateSubItemVisibility(isExpanded: Boolean) {
        // update the UI accordingly when the expanded is true or false
        with(binding.subItemContainer) {
            // Collapsing only hides the rows. They are rebuilt from userFilter each time the
            // section is expanded.
            ViewUtils.setViewHidden(this, !isExpanded)
            if (isExpanded) {
                userFilter?.let { renderSubItems(user = it) }
            }
        }
    }

    /**
     * Main bind entry point.
     *
     * @param userFilter Set of filter items based on the user type.
     * @param onClick Listener when the header is clicked.
     */
    fun bind(
        userFilter: FilterType.User,
        onClick: (Boolean) -> Unit
    ) {
        // Must be stored before updateSubItemVisibility, because renderSubItems and the toggle
        // listener read this field.
        this.userFilter = userFilter
        // Add title text to the header
        binding.header.title.text = ViewUtils.getAppString(StringResources.userFilterTitle)
        // The listener keeps this bind's userFilter, so a later bind replaces it.
        binding.header.expandIcon.setOnClickListener { view -> onHeaderClick(userFilter, onClick, view) }
        updateExpandIcon(userFilter.isExpanded)
        updateSubItemVisibility(userFilter.isExpanded)
    }
}
