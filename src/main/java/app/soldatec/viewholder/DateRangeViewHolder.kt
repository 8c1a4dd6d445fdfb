package app.soldatec.viewholder

import android.app.DatePickerDialog
import android.view.View
import android.widget.DatePicker
import androidx.recyclerview.widget.RecyclerView
import analytics.ViewUtils
import app.ui.binding2.ItemDateRangeBinding
import app.util2.ClickListener
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.ui.history.soldatec.SoldaTecViewModel
import com.evdabex.data.models.soldatec.ChipFilter
import com.evdabex.data.models.soldatec.FilterItemsType
import com.evdabex.data.models.soldatec.FilterType
import format.DateFormatter
import java.util.Calendar
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * ViewHolder for the date range section of the ECG filter page.
 */
class DateRangeViewHolder(
    private val binding: ItemDateRangeBinding,
    soldaTecViewModel: SoldaTecViewModel
) : RecyclerView.ViewHolder(binding.root) {

    private val viewModel: SoldaTecViewModel = soldaTecViewModel
    /**
     * Month/day/four-digit-year pattern, built on first use and shared by the labels and the chip
     * text.
     */
    private val dateFormat by lazy { DateFormatter.ofPattern("MM/dd/yyyy") }
    /**
     * Set by bind(). The picker callbacks only check that it is non-null and then update the
     * dateRange passed to them.
     */
    private var dateRange: FilterType.DateRange? = null

    /**
     * Update the displayed date range chip.
     * @param filterStartDate Start date string.
     * @param filterEndDate End date string.
     */
    private fun updateDateChip(filterStartDate: String, filterEndDate: String) {
        // At most one date chip exists. Any older DATE_RANGE chip is removed before the new one is
        // added.
        val existingDateRange = viewModel.activeChipFilters.find { filterItem ->
            filterItem.filterType == FilterItemsType.DATE_RANGE
        }
        if (existingDateRange != null) {
            viewModel.activeChipFilters.remove(existingDateRange)
        }
        // The chip text is the two formatted dates joined by " - ", and it goes to the front of
        // the chip list.
        viewModel.activeChipFilters.add(
            0,
            ChipFilter(
                (filterStartDate) + " - " + (filterEndDate), FilterItemsType.DATE_RANGE
            )
        )
    }

    /**
     * Update the expand icon according to the expand state.
     * @param isExpanded Flag of whether the search type is expanded.
     */
    private fun updateExpandIcon(isExpanded: Boolean) {
        val resId = if (isExpanded) DrawableResources.expandedArrow else DrawableResources.collapsedArrow
        binding.header.expandIcon.setImageResource(resId)
    }

    /**
     * The listener for the start date picker.
     * @param dateRange The DateRange object.
     * @param onDateSelected Listener for the event that a date is selected.
     * @param datePicker The DatePicker object.
     * @param year Selected year.
     * @param month Selected month.
     * @param dayOfMonth Selected day of month.
     */
    private fun onStartDatePicked(
        dateRange: FilterType.DateRange,
        onDateSelected: () -> Unit,
        datePicker: DatePicker,
        year: Int,
        month: Int,
        dayOfMonth: Int
    ) {
        this.dateRange?.run {
            val cal: Calendar = Calendar.getInstance()
            // month is zero-based, as DatePicker reports it. Hour and minute keep the current
            // clock time from getInstance().
            cal.set(year, month, dayOfMonth)
            var selectTime: DateTime = DateTime(cal.time).toDateTime(DateTimeZone.getDefault())
            // A start before earliestStartDate is raised to earliestStartDate. It is not checked
            // against the end date.
            dateRange.filterStartDate = if (selectTime.isBefore(dateRange.earliestStartDate)) {
                dateRange.earliestStartDate
            } else {
                selectTime
            }
            // Picking only a start gives a range that runs to dateRange.endDate.
            if (dateRange.filterEndDate == null) {
                // if the end date is not selected, set it to the endDate
                dateRange.filterEndDate = dateRange.endDate.toDateTime(DateTimeZone.getDefault())
            }
            // Must be true before updateDateLabels, which clears both labels otherwise.
            dateRange.isFilterApplied = true
            // pass the updated date range to the view model
            viewModel.setDateRange(dateRange)
            updateDateLabels(dateRange)
            // filterStartDate was assigned above, and filterEndDate is non-null after the check
            // above.
            val startDateStr: String = dateFormat.print(dateRange.filterStartDate)
            val endDateStr: String = dateFormat.print(dateRange.filterEndDate)
            updateDateChip(startDateStr, endDateStr)
            onDateSelected()
        }
    }

    /**
     * The listener for the end date picker.
     * @param dateRange The DateRange object.
     * @param onDateSelected Listener for the event that a date is selected.
     * @param datePicker The DatePicker object.
     * @param year Selected year.
     * @param month Selected month.
     * @param dayOfMonth Selected day of month.
     */
    private fun onEndDatePicked(
        dateRange: FilterType.DateRange,
        onDateSelected: () -> Unit,
        datePicker: DatePicker,
        year: Int,
        month: Int,
        dayOfMonth: Int
    ) {
        this.dateRange?.run {
            var selectTime: DateTime
            val cal: Calendar = Calendar.getInstance()
            cal.set(year, month, dayOfMonth)
            // Same conversion as the start date: a zero-based month, the current time of day, and
            // the default zone.
            selectTime = DateTime(cal.time).toDateTime(DateTimeZone.getDefault())
            // An end before earliestStartDate or after now becomes now, not the nearest bound.
            dateRange.filterEndDate =
                if (selectTime.isBefore(dateRange.earliestStartDate) || selectTime.isAfter(
                        DateTime.now()
                    )
                ) {
                    DateTime.now()
                } else {
                    selectTime
                }
            // Picking only an end gives a range that starts at earliestStartDate.
            if (dateRange.filterStartDate == null) {
                // if there is no start date, use the earliest start date
                dateRange.filterStartDate =
                    dateRange.earliestStartDate.toDateTime(DateTimeZone.getDefault())
            }
            dateRange.isFilterApplied = true
            // pass the updated date range to the view model
            viewModel.setDateRange(dateRange)
            updateDateLabels(dateRange)
            val startDateStr: String = dateFormat.print(dateRange.filterStartDate)
            val endDateStr: String = dateFormat.print(dateRange.filterEndDate)
            updateDateChip(startDateStr, endDateStr)
            onDateSelected()
        }
    }

    /**
     * The listener for the header section.
     * @param dateRange The DateRange object.
     * @param onClick Listener when the header section is clicked.
     * @param view This view that the listener is attached to.
     */
    private fun onHeaderClick(
        dateRange: FilterType.DateRange,
        onClick: (Boolean) -> Unit,
        view: View
    ) {
        // Toggle the expand state
        dateRange.isExpanded = !(dateRange.isExpanded)
        updateExpandIcon(dateRange.isExpanded)
        updateGroupVisibility(dateRange.isExpanded)
        onClick(dateRange.isExpanded)
    }

    /**
     * When the date range section is expanded or collapsed, update the visibility of the views.
     * @param isExpanded Flag of the state of the header.
     */
    private fun updateGroupVisibility(isExpanded: Boolean) {
        // update the UI accordingly when the expanded is true or false
        ViewUtils.setViewHidden(binding.groupDate, !isExpanded)
    }

    /**
     * The main method to show the date picker after clicking on the start date or end date.
     */
    private fun showDatePicker(
        dateRange: FilterType.DateRange,
        onDateSelectedListener: DatePickerDialog.OnDateSetListener
    ) {
        // The dialog always opens on today, not on the current selection. Joda months run 1–12 and
        // the dialog expects 0–11, hence the - 1.
        var dateTime: DateTime = DateTime.now()
        var dlg = DatePickerDialog(
            itemView.context, onDateSelectedListener,
            dateTime.year, dateTime.monthOfYear - 1, dateTime.dayOfMonth
        )
        // The picker can only offer days between earliestStartDate and endDate. Out-of-range
        // values are still handled in the callbacks.
        dlg.datePicker.maxDate = dateRange.endDate.millis
        dlg.datePicker.minDate = dateRange.earliestStartDate.millis
        dlg.show()
    }

    /**
     * Update the date label texts.
     * @param dateRange The DateRange object.
     */
    private fun updateDateLabels(dateRange: FilterType.DateRange) {
        with(binding) {
            // The labels show dates only once a filter is applied. Otherwise both are cleared,
            // even if dates are stored. Refreshing an applied filter also sets applyingFilter, and
            // that includes a refresh from bind().
            if (dateRange.isFilterApplied) {
                dateRange.filterStartDate?.let {
                    // update the start date label
                    startDate.text = dateFormat.print(it)
                }
                dateRange.filterEndDate?.let {
                    // update the end date label
                    endDate.text = dateFormat.print(it)
                }
                // inform the view model that a new filter is applied
                viewModel.applyingFilter.value = true
            } else {
                // if no filter is applied, clear both start and end dates
                startDate.text = ""
                endDate.text = ""
            }
        }
    }

    /**
     * Main bind entry point.
     * @param dateRange The DateRange object.
     * @param onClick Listener when the header section is clicked.
     * @param onDateSelected Listener for the event that a date is selected.
     */
    fun bind(
        dateRange: FilterType.DateRange,
        onClick: (Boolean) -> Unit,
        onDateSelected: () -> Unit
    ) {
        this.dateRange = dateRange
        val startDateSelectedListener: DatePickerDialog.OnDateSetListener =
            DatePickerDialog.OnDateSetListener { datePicker, year, month, dayOfMonth ->
                onStartDatePicked(
                    dateRange,
                    onDateSelected,
                    datePicker,
                    year,
                    month,
                    dayOfMonth
                )
            }
        val endDateSelectedListener: DatePickerDialog.OnDateSetListener =
            DatePickerDialog.OnDateSetListener { datePicker, year, month, dayOfMonth ->
                onEndDatePicked(
                    dateRange,
                    onDateSelected,
                    datePicker,
                    year,
                    month,
                    dayOfMonth
                )
            }
        binding.run {
            header.title.text = ViewUtils.getAppString(StringResources.dateRangeFilterTitle)
            // Basic users cannot open either picker.
            endDate.isEnabled = !dateRange.isBasicUser
            startDate.isEnabled = !dateRange.isBasicUser
            startDateLabel.isEnabled = !dateRange.isBasicUser
            endDateLabel.isEnabled = !dateRange.isBasicUser
            // Visibility and icon come from the stored isExpanded, so a recycled row restores its
            // own state.
            updateGroupVisibility(dateRange.isExpanded)
            updateExpandIcon(dateRange.isExpanded)
            header.expandIcon.setOnClickListener { view ->
                onHeaderClick(dateRange, onClick, view)
            }
            startDate.setOnClickListener(object : ClickListener() {
                override fun doClick(view: View) {
                    showDatePicker(dateRange, startDateSelectedListener)
                }
            })
            endDate.setOnClickListener(object : ClickListener() {
                override fun doClick(view: View) {
                    showDatePicker(dateRange, endDateSelectedListener)
                }
            })
            // Runs last, so a rebound holder shows this dateRange's dates rather than the previous
            // ones.
            updateDateLabels(dateRange)
        }
    }
}
