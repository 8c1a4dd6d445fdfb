package com.evdabex.aliveecg.kardiav2.ui.history.soldatec

import analytics.DeterminationMapper
import analytics.Resource
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.database.wrapper.AliveDaoFacade
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.UserProfile
import com.evdabex.data.models.EventListItem
import com.evdabex.data.models.soldatec.CheckBoxItem
import com.evdabex.data.models.soldatec.ChipFilter
import com.evdabex.data.models.soldatec.FilterItemsType
import com.evdabex.data.models.soldatec.FilterType
import device.DeviceType
import org.joda.time.DateTime

/**
 * The EKG history filter: the selections made in the filter sheet, and the events of the history
 * list that pass them. Selections within one section are alternatives; the sections combine.
 */
class SoldaTecViewModel : ViewModel() {

    interface DbRepositoryProvider {
        fun dbRepository(): AliveDaoFacade
    }

    val activeChipFilters = ArrayList<ChipFilter>()
    val selectedUsers = ArrayList<String>()
    val selectedKardiaDeterminations = ArrayList<String>()
    val selectedAppleDeterminations = ArrayList<String>()
    val selectedTags = ArrayList<String>()
    val selectedDeviceTypes = ArrayList<String>()
    val selectedOtherFilters = ArrayList<String>()

    val applyingFilter = MutableLiveData<Boolean>()
    val filteredEventCount = MutableLiveData<Int>()
    val filterResult = MutableLiveData<Resource<Int>>()
    val visibleCount = MutableLiveData<Int>()

    private val launch = MutableLiveData(false)
    val launchActivity: LiveData<Boolean> = launch

    var hasKardiaDeterminations = false
        private set
    var hasAppleDeterminations = false
        private set

    @Volatile
    private var allItems: List<EventListItem> = emptyList()
    @Volatile
    var filteredItems: List<EventListItem> = emptyList()
        private set
    private var rangeStart: DateTime? = null
    private var rangeEnd: DateTime? = null
    private var earliestEcgDate: DateTime = DateTime.now()

    fun setAllItems(items: List<EventListItem>) {
        allItems = ArrayList(items)
        val records = allItems.mapNotNull { it.record }
        hasKardiaDeterminations = records.any { !it.isHealthKit && it.rawAlgorithmDetermination != null }
        hasAppleDeterminations = records.any { it.isHealthKit && it.appleDetermination != null }
    }

    fun hasNoActiveFilters(): Boolean = activeChipFilters.isEmpty()

    fun fetchActiveChipFilters(): List<ChipFilter> = ArrayList(activeChipFilters)

    fun hasFilterChanged(filters: List<ChipFilter>): Boolean = filters.toSet() != activeChipFilters.toSet()

    /** Drops the chips chosen since the sheet opened, keeping the given ones. */
    fun removeNewSelectedFilters(filters: List<ChipFilter>) {
        val added = activeChipFilters.filter { it !in filters }
        activeChipFilters.removeAll(added.toSet())
        added.forEach { chip ->
            when (chip.filterType) {
                FilterItemsType.USER -> selectedUsers.remove(chip.text)
                FilterItemsType.EKG_DETERMINATION -> {
                    selectedKardiaDeterminations.remove(chip.text)
                    selectedAppleDeterminations.remove(chip.text)
                }
                FilterItemsType.TAGS -> selectedTags.remove(chip.text)
                FilterItemsType.DEVICE_TYPE -> selectedDeviceTypes.remove(chip.text)
                FilterItemsType.OTHER -> selectedOtherFilters.remove(chip.text)
                FilterItemsType.DATE_RANGE -> {
                    rangeStart = null
                    rangeEnd = null
                }
                else -> {}
            }
        }
        filterEvents()
    }

    fun setDateRange(dateRange: FilterType.DateRange) {
        rangeStart = dateRange.filterStartDate
        rangeEnd = dateRange.filterEndDate
    }

    fun clearDateRange(dateRange: FilterType.DateRange) {
        dateRange.filterStartDate = null
        dateRange.filterEndDate = null
        dateRange.isFilterApplied = false
        rangeStart = null
        rangeEnd = null
        activeChipFilters.removeAll { it.filterType == FilterItemsType.DATE_RANGE }
    }

    fun deselectUser(user: FilterType.User, chip: ChipFilter): Boolean =
        deselect(user.itemList, selectedUsers, chip.text) { it }

    fun deselectKardiaDetermination(determination: FilterType.EkgDetermination, chip: ChipFilter): Boolean =
        deselect(determination.itemList, selectedKardiaDeterminations, chip.text) {
            DeterminationMapper.getAlgorithmDeterminationText(it)
        }

    fun deselectAppleDetermination(determination: FilterType.EkgDetermination, chip: ChipFilter): Boolean =
        deselect(determination.appleList, selectedAppleDeterminations, chip.text) {
            DeterminationMapper.getAppleDeterminationText(it)
        }

    fun deselectTag(tags: FilterType.Tags, chip: ChipFilter): Boolean =
        deselect(tags.itemList, selectedTags, chip.text) { it }

    fun deselectDeviceType(deviceType: FilterType.DeviceType, chip: ChipFilter): Boolean =
        deselect(deviceType.itemList, selectedDeviceTypes, chip.text) { it }

    fun deselectOtherFilter(other: FilterType.Other, chip: ChipFilter): Boolean =
        deselect(other.itemList, selectedOtherFilters, chip.text) { it }

    private fun deselect(
        items: List<CheckBoxItem>,
        selected: MutableList<String>,
        text: String,
        label: (String) -> String
    ): Boolean {
        if (!selected.remove(text)) return false
        items.filter { label(it.textString) == text }.forEach { it.isSelected = false }
        return true
    }

    fun setLaunchActivity(value: Boolean) {
        launch.value = value
    }

    /** Filtering is a KardiaCare feature: the upsell row opens the plans. */
    fun applyFilters() {
        setLaunchActivity(true)
    }

    fun isKardiaCareSubscriber(): Boolean = UserProfile.load().isKardiaCare

    fun isKardiaCardOwner(): Boolean = hasRecordFrom(DeviceType.CARD)

    fun isKardiaMobileOwner(): Boolean = hasRecordFrom(DeviceType.KDM) || hasRecordFrom(DeviceType.TRIANGLE)

    /** Recordings imported from the watch band arrive through HealthKit. */
    fun isKardiaBandOwner(): Boolean = allItems.any { it.record?.isHealthKit == true }

    fun hasAnyKardiaDevice(): Boolean = isKardiaCardOwner() || isKardiaMobileOwner() || isKardiaBandOwner()

    private fun hasRecordFrom(type: DeviceType): Boolean =
        allItems.any { type.deviceType.equals(it.record?.deviceType, ignoreCase = true) }

    fun loadEarliestEcgDate() {
        earliestEcgDate = allItems.minByOrNull { it.dateTime.millis }?.dateTime?.toDateTime() ?: DateTime.now()
    }

    /** The sheet's sections, with each choice counted over the loaded events. */
    suspend fun loadFilterTypes(): List<FilterType> {
        val records = allItems.mapNotNull { it.record }
        val types = ArrayList<FilterType>()
        types.add(FilterType.FilterChips)
        if (UserProfile.load().isBasic) {
            types.add(FilterType.KardiaCareUpsell)
            return types
        }
        types.add(FilterType.DateRange(earliestStartDate = earliestEcgDate, endDate = DateTime.now(),
            filterStartDate = rangeStart, filterEndDate = rangeEnd, isFilterApplied = rangeStart != null))
        types.add(FilterType.EkgDetermination(
            itemList = countItems(records.filter { !it.isHealthKit }.mapNotNull { it.rawAlgorithmDetermination }) {
                DeterminationMapper.getAlgorithmDeterminationText(it) in selectedKardiaDeterminations
            },
            appleList = countItems(records.filter { it.isHealthKit }.mapNotNull { it.appleDetermination }) {
                DeterminationMapper.getAppleDeterminationText(it) in selectedAppleDeterminations
            }))
        types.add(FilterType.User(itemList = countItems(records.map { userLabel(it) }) { it in selectedUsers }))
        types.add(FilterType.Tags(itemList = countItems(allItems.flatMap { tagNames(it) }) { it in selectedTags }))
        types.add(FilterType.DeviceType(itemList = countItems(records.map { deviceLabel(it) }) { it in selectedDeviceTypes }))
        types.add(FilterType.Other(itemList = OtherFilter.values().map { other ->
            val count = allItems.count { other.matches(it) }
            CheckBoxItem(other.label in selectedOtherFilters, other.label, count, count > 0)
        }))
        return types
    }

    private fun countItems(labels: List<String>, isSelected: (String) -> Boolean): List<CheckBoxItem> =
        labels.groupingBy { it }.eachCount().map { (label, count) -> CheckBoxItem(isSelected(label), label, count) }

    /** Applies the selections to all loaded events and publishes how many pass. */
    fun filterEvents() {
        filteredItems = allItems.filter { passes(it) }
        filteredEventCount.postValue(filteredItems.size)
    }

    fun computeFilteredItems(): List<EventListItem> {
        filterEvents()
        return filteredItems
    }

    fun getFilteredCount(): Int = filteredItems.size

    private fun passes(item: EventListItem): Boolean {
        val record = item.record
        val start = rangeStart
        val end = rangeEnd
        if (start != null && item.dateTime.toDateTime().isBefore(start.withTimeAtStartOfDay())) return false
        if (end != null && item.dateTime.toDateTime().isAfter(end.withTimeAtStartOfDay().plusDays(1))) return false
        if (selectedKardiaDeterminations.isNotEmpty() || selectedAppleDeterminations.isNotEmpty()) {
            val kardia = record?.rawAlgorithmDetermination
            val apple = record?.appleDetermination
            val matches = (record != null && !record.isHealthKit && kardia != null &&
                    DeterminationMapper.getAlgorithmDeterminationText(kardia) in selectedKardiaDeterminations) ||
                    (record != null && record.isHealthKit && apple != null &&
                            DeterminationMapper.getAppleDeterminationText(apple) in selectedAppleDeterminations)
            if (!matches) return false
        }
        if (selectedUsers.isNotEmpty() && (record == null || userLabel(record) !in selectedUsers)) return false
        if (selectedTags.isNotEmpty() && tagNames(item).none { it in selectedTags }) return false
        if (selectedDeviceTypes.isNotEmpty() && (record == null || deviceLabel(record) !in selectedDeviceTypes)) return false
        if (selectedOtherFilters.isNotEmpty() &&
            OtherFilter.values().none { it.label in selectedOtherFilters && it.matches(item) }) return false
        return true
    }

    private fun userLabel(record: EcgRecord): String =
        if (record.isRecordedByUser) {
            UserProfile.load().let { listOfNotNull(it.firstName, it.lastName).joinToString(" ") }
        } else {
            listOfNotNull(record.firstName, record.lastName).joinToString(" ")
        }

    private fun deviceLabel(record: EcgRecord): String =
        DeviceType.values().firstOrNull { it.deviceType.equals(record.deviceType, ignoreCase = true) }?.name
            ?: DeviceType.UNSPECIFIED.name

    private fun tagNames(item: EventListItem): List<String> =
        item.tags?.mapNotNull { it.tag?.name } ?: emptyList()

    private enum class OtherFilter(val label: String) {
        STARRED("Starred") {
            override fun matches(item: EventListItem) = item.record?.starred == true
        },
        NOTES("Notes") {
            override fun matches(item: EventListItem) = !item.note.isNullOrEmpty()
        },
        VOICE_MEMO("Voice memo") {
            override fun matches(item: EventListItem) = item.record?.hasAudioFile == true
        };

        abstract fun matches(item: EventListItem): Boolean
    }
}
