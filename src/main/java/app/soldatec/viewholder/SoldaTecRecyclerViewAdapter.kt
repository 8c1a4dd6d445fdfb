/*
 * Adapts a list of FilterType sections into one RecyclerView row per section, and uses each
 * section's FilterItemsType both as the view type and to choose the holder and binding. Every
 * holder gets the same view model, which holds the selected-item collections, activeChipFilters
 * and the applyingFilter flag. Removing one chip, or clearing them all, changes that shared state
 * and the items' isSelected flags synchronously. Only the rows whose state actually changed are
 * refreshed. After that, filterEvents is launched in the background, so the selection state is
 * always settled before the refetch starts.
 */
package app.soldatec.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding2.CardItemBinding
import app.ui.binding2.CardListBinding
import app.ui.binding2.ContentPanelBinding
import app.ui.binding2.ItemDateRangeBinding
import app.ui.binding2.LinearLayoutCompatBinding
import app.ui.binding2.OtherFilterBinding
import app.ui.binding2.ReadingSummaryBinding
import app.ui.binding2.TagsPanelBinding
import com.evdabex.aliveecg.kardiav2.ui.history.soldatec.SoldaTecViewModel
import com.evdabex.data.models.soldatec.ChipFilter
import com.evdabex.data.models.soldatec.FilterItemsType
import com.evdabex.data.models.soldatec.FilterType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SoldaTecRecyclerViewAdapter(
    filterTypeList: List<FilterType>,
    soldaTecViewModel: SoldaTecViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * List order defines adapter positions. Sections are mapped back to their row with indexOf,
     * which returns the position of the first equal element.
     */
    private val filterTypes = filterTypeList
    private val viewModel = soldaTecViewModel

    /**
     * Each call starts a new coroutine on the Default dispatcher and returns at once. Nothing here
     * awaits or cancels it, so callers continue before filterEvents finishes.
     */
    private fun fetchEcgCounts() {
        CoroutineScope(Dispatchers.Default).launch {
            viewModel.filterEvents()
        }
    }

    /**
     * Matches the removed chip to the first section with the same itemType and does nothing if
     * there is none. Each branch asks the view model to undo that one selection, and the row is
     * refreshed only when the deselect call returns true. KARDIACARE_UPSELL and FILTER_CHIPS hold
     * no selections, so they fall through to the empty branch.
     */
    private fun applyChipFilter(chipFilter: ChipFilter) {

        filterTypes.firstOrNull { should ->
            should.itemType == chipFilter.filterType
        }?.let{
            when (it.itemType) {
                FilterItemsType.USER -> {
                    val index = filterTypes.indexOf(it)
                    if (viewModel.deselectUser(it as FilterType.User, chipFilter)) {
                        notifyItemChanged(index)
                    }
                }
                FilterItemsType.DATE_RANGE -> {
                    // A date range is cleared as a whole, so the row is refreshed without checking
                    // a result.
                    viewModel.clearDateRange(it as FilterType.DateRange)
                    val index = filterTypes.indexOf(it)
                    notifyItemChanged(index)
                }
                FilterItemsType.EKG_DETERMINATION -> {
                    val index = filterTypes.indexOf(it)
                    // Both deselect calls run regardless of the first one's result, because the
                    // chip may belong to either itemList or appleList.
                    if (viewModel.deselectKardiaDetermination(it as FilterType.EkgDetermination, chipFilter)) {
                        notifyItemChanged(index)
                    }
                    if (viewModel.deselectAppleDetermination(it, chipFilter)) {
                        notifyItemChanged(index)
                    }
                }
                FilterItemsType.TAGS -> {
                    val index = filterTypes.indexOf(it)
                    if (viewModel.deselectTag(it as FilterType.Tags, chipFilter)) {
                        notifyItemChanged(index)
                    }
                }
                FilterItemsType.DEVICE_TYPE -> {
                    val index = filterTypes.indexOf(it)
                    if (viewModel.deselectDeviceType(it as FilterType.DeviceType, chipFilter)) {
                        notifyItemChanged(index)
                    }
                }
                FilterItemsType.OTHER -> {
                    val index = filterTypes.indexOf(it)
                    if (viewModel.deselectOtherFilter(it as FilterType.Other, chipFilter)) {
                        notifyItemChanged(index)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Empties activeChipFilters first, then resets every section that currently has a selection.
     * This means unsetting each item's isSelected, clearing the matching view model collection and
     * refreshing that row. Sections with nothing selected keep their rows untouched.
     */
    private fun clearSelections() {
        viewModel.activeChipFilters.clear()
        filterTypes.forEach {
            when (it.itemType) {
                FilterItemsType.USER -> {
                    if (viewModel.selectedUsers.isNotEmpty()) {
                        (it as FilterType.User).itemList.forEach {
                            it.isSelected = false
                        }
                        viewModel.selectedUsers.clear()
                        // Here `it` again refers to the outer section, because the inner forEach
                        // lambda has closed.
                        notifyItemChanged(filterTypes.indexOf(it))
                    }
                }
                FilterItemsType.DATE_RANGE -> {
                    (it as FilterType.DateRange).apply {
                        // The date row counts as selected when either bound is set, for example a
                        // start date with no end date.
                        if (filterStartDate != null || filterEndDate != null) {
                            viewModel.clearDateRange(it)
                            notifyItemChanged(filterTypes.indexOf(it))
                        }
                    }
                }
                FilterItemsType.EKG_DETERMINATION -> {
                    if (viewModel.selectedKardiaDeterminations.isNotEmpty()) {
                        (it as FilterType.EkgDetermination).itemList.forEach {
                            it.isSelected = false
                        }
                        viewModel.selectedKardiaDeterminations.clear()
                        notifyItemChanged(filterTypes.indexOf(it))
                    }

                    // The two determination lists are checked independently, so this row may be
                    // notified twice when both have selections.
                    if (viewModel.selectedAppleDeterminations.isNotEmpty()) {
                        (it as FilterType.EkgDetermination).appleList.forEach {
                            it.isSelected = false
                        }
                        viewModel.selectedAppleDeterminations.clear()
                        notifyItemChanged(filterTypes.indexOf(it))
                    }
                }
                FilterItemsType.TAGS -> {
                    if (viewModel.selectedTags.isNotEmpty()) {
                        (it as FilterType.Tags).itemList.forEach {
                            it.isSelected = false
                        }
                        viewModel.selectedTags.clear()
                        notifyItemChanged(filterTypes.indexOf(it))
                    }
                }
                FilterItemsType.DEVICE_TYPE -> {
                    if (viewModel.selectedDeviceTypes.isNotEmpty()) {
                        (it as FilterType.DeviceType).itemList.forEach {
                            it.isSelected = false
                        }
                        viewModel.selectedDeviceTypes.clear()
                        notifyItemChanged(filterTypes.indexOf(it))
                    }
                }
                FilterItemsType.OTHER -> {
                    if (viewModel.selectedOtherFilters.isNotEmpty()) {
                        (it as FilterType.Other).itemList.forEach {
                            it.isSelected = false
                        }
                        viewModel.selectedOtherFilters.clear()
                        notifyItemChanged(filterTypes.indexOf(it))
                    }
                }
                else -> {}
            }

        }
    }

    override fun getItemCount(): Int {
        return filterTypes.size
    }

    /**
     * The enum ordinal is the view type, and onCreateViewHolder turns it back with
     * values()[viewType]. For example, the constant at ordinal 2 comes back as values()[2], the
     * same constant, so the two methods agree within a run.
     */
    override fun getItemViewType(position: Int): Int {
        return filterTypes[position].itemType.ordinal
    }

    /**
     * The casts hold because onCreateViewHolder builds the matching holder class for every view
     * type this adapter reports.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (filterTypes[position].itemType) {
            FilterItemsType.USER -> {
                (holder as UserTypeViewHolder).bind(filterTypes[position] as FilterType.User) {
                    // The lambda captures the position at bind time, and that is the row it
                    // refreshes when the holder invokes it.
                    notifyItemChanged(position)
                }
            }
            FilterItemsType.KARDIACARE_UPSELL -> {
                // This holder wires its button in its own init block, so binding only asserts its
                // type.
                holder as KardiaCareUpsellViewHolder
            }
            // Clearing all chips resets every section before launching the refetch, then raises
            // applyingFilter.
            FilterItemsType.FILTER_CHIPS -> {
                (holder as SoldaTecChipViewHolder).bind(
                    filteredData = viewModel.activeChipFilters,
                    onClearClick = {
                        clearSelections()
                        fetchEcgCounts()
                        viewModel.applyingFilter.value = true
                    }) {
                    // The chip leaves activeChipFilters before its selection is undone, then the
                    // refetch runs on the updated state.
                    viewModel.activeChipFilters.remove(it)
                    viewModel.applyingFilter.value = true
                    applyChipFilter(it)
                    fetchEcgCounts()
                }
            }
            // The first callback refreshes the date row itself. The second refreshes the chip row,
            // so a changed range shows up as a chip, and starts a refetch.
            FilterItemsType.DATE_RANGE -> {
                (holder as DateRangeViewHolder).bind(filterTypes[position] as FilterType.DateRange, {
                    notifyItemChanged(position)
                }) {
                    notifyChipsChanged()
                    fetchEcgCounts()
                }
            }
            // These sections only refresh their own row here; no refetch is started from this
            // adapter for them.
            FilterItemsType.EKG_DETERMINATION -> {
                (holder as DeterminationViewHolder).bind(filterTypes[position] as FilterType.EkgDetermination, {
                    notifyItemChanged(position)
                })
            }
            FilterItemsType.TAGS -> {
                (holder as TagsFilterViewHolder).bind(filterTypes[position] as FilterType.Tags, {
                    notifyItemChanged(position)
                })
            }
            FilterItemsType.DEVICE_TYPE -> {
                (holder as DeviceTypeViewHolder).bind(filterTypes[position] as FilterType.DeviceType, {
                    notifyItemChanged(position)
                })
            }
            FilterItemsType.OTHER -> {
                (holder as OtherFilterViewHolder).bind(filterTypes[position] as FilterType.Other, {
                    notifyItemChanged(position)
                })
            }
            else -> {}
        }
    }

    /**
     * Each binding is inflated with attachToRoot false because RecyclerView attaches the row
     * itself. The when has no else branch, so every FilterItemsType constant needs a branch here
     * for the code to compile.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        // The index is valid only for values produced by getItemViewType; any other number would
        // throw an out-of-range exception.
        return when (FilterItemsType.values()[viewType]) {
            FilterItemsType.USER -> {
                val binding = ReadingSummaryBinding.inflate(inflater, parent, false)
                UserTypeViewHolder(binding, viewModel)
            }
            FilterItemsType.KARDIACARE_UPSELL -> {
                val binding = CardItemBinding.inflate(inflater, parent, false)
                KardiaCareUpsellViewHolder(binding, viewModel)
            }
            FilterItemsType.FILTER_CHIPS -> {
                val binding = TagsPanelBinding.inflate(inflater, parent, false)
                SoldaTecChipViewHolder(binding, viewModel)
            }
            FilterItemsType.DATE_RANGE -> {
                val binding = ItemDateRangeBinding.inflate(inflater, parent, false)
                DateRangeViewHolder(binding, viewModel)
            }
            FilterItemsType.EKG_DETERMINATION -> {
                val binding = CardListBinding.inflate(inflater, parent, false)
                DeterminationViewHolder(binding, viewModel)
            }
            FilterItemsType.TAGS -> {
                val binding = LinearLayoutCompatBinding.inflate(inflater, parent, false)
                TagsFilterViewHolder(binding, viewModel)
            }
            FilterItemsType.DEVICE_TYPE -> {
                val binding = ContentPanelBinding.inflate(inflater, parent, false)
                DeviceTypeViewHolder(binding, viewModel)
            }
            FilterItemsType.OTHER -> {
                val binding = OtherFilterBinding.inflate(inflater, parent, false)
                OtherFilterViewHolder(binding, viewModel)
            }
        }

    }

    /**
     * By default, finds the chip section and refreshes its row, doing nothing if the list has
     * none. With isFirstItem true, it refreshes position 0 directly without checking which section
     * sits there.
     */
    fun notifyChipsChanged(isFirstItem: Boolean = false) {
        if (!isFirstItem)
            filterTypes.firstOrNull { should ->
                should.itemType == FilterItemsType.FILTER_CHIPS
            }?.let {
                notifyItemChanged(filterTypes.indexOf(it))
            }
        else notifyItemChanged(0)
    }

}
