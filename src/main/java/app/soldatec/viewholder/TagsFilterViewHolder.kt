package app.soldatec.viewholder

import android.view.LayoutInflater
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import analytics.ViewUtils
import app.ui.binding2.CheckBoxItemBinding
import app.ui.binding2.LinearLayoutCompatBinding
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.ui.history.soldatec.SoldaTecViewModel
import com.evdabex.data.models.soldatec.ChipFilter
import com.evdabex.data.models.soldatec.FilterItemsType
import com.evdabex.data.models.soldatec.FilterType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Renders the tags section. Each checkbox change updates selectedTags and activeChipFilters in the
 * view model and restarts filtering.
 */
class TagsFilterViewHolder(
    private val binding: LinearLayoutCompatBinding,
    val soldaTecViewModel: SoldaTecViewModel
) : RecyclerView.ViewHolder(binding.root) {

    // The tags associated with this view holder
    private var tags: FilterType.Tags? = null

    /**
     * Binds the tags data to the view holder.
     *
     * @param tags The tags data to bind.
     * @param onClick Callback function to handle tag click events.
     */
    fun bind(tags: FilterType.Tags, onClick: (Boolean) -> Unit) {
        // Kept so checkbox listeners, which carry only an index, can reach itemList.
        this.tags = tags

        binding.headerBinding.title.text = ViewUtils.getAppString(StringResources.tagsFilterTitle)
        // Set click listener for the expand icon
        binding.headerBinding.expandIcon.setOnClickListener {
            // The flag is stored on the tags object, so the expanded state survives rebinding.
            tags.isExpanded = !tags.isExpanded
            updateExpandIcon(tags.isExpanded)
            updateSubItemVisibility(tags.isExpanded)
            onClick(tags.isExpanded)
        }

        // Set initial state of expand icon
        updateExpandIcon(tags.isExpanded)
        updateSubItemVisibility(tags.isExpanded)
    }

    /**
     * Updates the visibility of the sub-item container based on the expanded state.
     *
     * @param isExpanded Whether the tags are expanded.
     */
    private fun updateSubItemVisibility(isExpanded: Boolean) {
        // Hide sub-item container when collapsed
        ViewUtils.setViewHidden(
            view = binding.subItemContainer,
            hidden = isExpanded.not()
        )
        // Sub-items are rebuilt only when expanded; collapsing just hides the old views.
        if (isExpanded) {
            tags?.let { renderSubItems(it) }
        }
    }

    /**
     * Updates the expand icon based on the expanded state.
     *
     * @param isExpanded Whether the tags are expanded.
     */
    private fun updateExpandIcon(isExpanded: Boolean) {
        val iconResource =
            if (isExpanded) DrawableResources.expandedIcon else DrawableResources.collapsedIcon
        binding.headerBinding.expandIcon.setImageResource(iconResource)
    }

    /**
     * Renders the sub-items of the tags.
     *
     * @param tags The tags data to render.
     */
    private fun renderSubItems(tags: FilterType.Tags) {
        binding.subItemContainer.removeAllViewsInLayout()
        val inflater = LayoutInflater.from(itemView.context)
        tags.itemList.forEachIndexed { index, tagsData ->
            val checkBoxBinding = CheckBoxItemBinding.inflate(
                inflater,
                binding.subItemContainer,
                false
            )
            binding.subItemContainer.addView(checkBoxBinding.root)
            with(checkBoxBinding.checkBox) {
                // Basic users see the tags and counts but cannot change them.
                isEnabled = !tags.isBasicUser
                tag = index
                // Assigned before the listener, so a selected tag starts no filterEvents while
                // rendering.
                isChecked = tagsData.isSelected
                // Set click listener for the tag
                setOnCheckedChangeListener { buttonView, isChecked ->
                    onCompoundButtonUpdated(buttonView, isChecked)
                }
                // The count is always shown: textString "A" with count 3 gives "A (3)".
                text = "%s (%d)".format(tagsData.textString, tagsData.count)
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
        tags ?: return
        // Set to the item index in renderSubItems.
        val index = buttonView.tag as Int
        tags!!.itemList[index].isSelected = isChecked
        tags!!.isFilterApplied = true

        // Get the text string of the tag
        val buttonText = tags!!.itemList[index].textString
        if (isChecked) {
            // Add the tag to the selected tags list if it's not already present
            if (!soldaTecViewModel.selectedTags.contains(buttonText)) {
                // Newest first; the contains check prevents duplicates.
                soldaTecViewModel.selectedTags.add(0, buttonText)
            }
            // Add the tag chip to the active chip filters list if it's not already present
            if (!soldaTecViewModel.activeChipFilters.any { it.text == buttonText }) {
                // The check above matches on text only, so a chip of another type with the same
                // text blocks this one.
                soldaTecViewModel.activeChipFilters.add(0, ChipFilter(buttonText, FilterItemsType.TAGS))
            }
        } else {
            // Remove the tag from the selected tags list
            soldaTecViewModel.selectedTags.remove(buttonText)
            // Remove the tag chip from the active chip filters list
            soldaTecViewModel.activeChipFilters.firstOrNull { it.text == buttonText }?.let {
                // Removes the first chip with this text, whatever its type.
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
