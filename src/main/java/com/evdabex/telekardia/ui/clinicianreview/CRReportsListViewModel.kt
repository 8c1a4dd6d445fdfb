/*
 * Fetches overread reports, tags each with a date bucket, and publishes them as a flat list of UI
 * items grouped by bucket. loadCRReports fills overreads, then mapToUI rebuilds items and pushes
 * them to reports. Every item gets three callbacks bound to this view model, which share
 * selectedItem: a matcher, a selection handler that also fires selectionEvent, and a handler that
 * emits viewReport.
 */
package com.evdabex.telekardia.ui.clinicianreview

import app.attrs.ServiceComponent
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evdabex.telekardia.AppointmentManager
import com.evdabex.telekardia.models.EcgRecordDetail
import com.evdabex.telekardia.models.OverreadData
import com.evdabex.telekardia.models.clinicianreview.OverreadDataItem
import com.evdabex.telekardia.utils.AppUtils
import com.evdabex.telekardia.utils.ErrorDialogHandler
import app.util2.SingleLiveEvent
import kotlinx.coroutines.launch
import java.util.Date

class CRReportsListViewModel : ViewModel() {
    private val dataSource: ServiceComponent
    private val errors: SingleLiveEvent<Throwable>
    private val loading: SingleLiveEvent<Boolean>
    private val errorDialog: SingleLiveEvent<ErrorDialogHandler>
    private val saved: SingleLiveEvent<Boolean>

    private val overreads: ArrayList<OverreadData>
    /**
     * The same list instance is published through reportList, so it is changed in place on each
     * reload rather than replaced.
     */
    private val items: ArrayList<OverreadDataItem>

    private val reportList: SingleLiveEvent<List<OverreadDataItem>>

    var viewReport: SingleLiveEvent<OverreadDataItem>
        private set
    internal val selectedEvent: SingleLiveEvent<Boolean>
    /**
     * Written by SelectHandler and read through currentItem by SelectedReportMatcher.
     */
    internal var selectedItem: OverreadDataItem? = null

    val saveResult: LiveData<Boolean>
        get() = saved

    val reports: LiveData<List<OverreadDataItem>>
        get() = reportList

    val currentItem: OverreadDataItem?
        get() = selectedItem

    val selectionEvent: LiveData<Boolean>
        get() = selectedEvent

    init {
        dataSource = AppointmentManager.getInstance().dataSource
        errors = SingleLiveEvent()
        loading = SingleLiveEvent()
        errorDialog = SingleLiveEvent()
        saved = SingleLiveEvent()
        selectedEvent = SingleLiveEvent()
        reportList = SingleLiveEvent()
        overreads = ArrayList()
        items = ArrayList()
        viewReport = SingleLiveEvent()
    }

    fun loadCRReports() {
        viewModelScope.launch {
            dataSource.loadOverreadData { overReads ->
                for (item in overReads)
                    // dateType must be set here because mapToUI groups on it.
                    item.dateType = dateTypeOf(item.reportDate)
                // Ascending by reportDate; since LinkedHashMap keeps insertion order, items inside
                // each bucket stay in date order, e.g. reports dated the 5th and the 2nd come out
                // 2nd first.
                val sorted = overReads.sortedWith(kotlin.Comparator { o1, o2 -> compareValues(o1.reportDate, o2.reportDate) })

                val map = LinkedHashMap<EcgRecordDetail.ECGDateType, ArrayList<OverreadData>>()
                for (element in sorted) {
                    val key = element.dateType
                    val value = map.getOrPut(key, { ArrayList() })
                    value.add(element)
                }
                // Clearing first makes a reload replace the previous reports instead of appending
                // to them.
                overreads.clear()
                overreads.addAll(sorted)
                mapToUI()
            }
        }
    }

    private fun mapToUI() {
        items.clear()
        viewModelScope.launch {
            val map = LinkedHashMap<EcgRecordDetail.ECGDateType, ArrayList<OverreadData>>()
            for (element in overreads) {
                val key = element.dateType
                val value = map.getOrPut(key, { ArrayList() })
                value.add(element)
            }

            val sortedMap = LinkedHashMap<EcgRecordDetail.ECGDateType, ArrayList<OverreadData>>()
            // Buckets are ordered by ECGDateType ordinal, not by date. If EKG_TODAY is declared
            // before EKG_EARLIER, Today comes first even when Earlier entries were grouped first.
            val sorted = map.entries.sortedWith(DateTypeComparator())
            for (entry in sorted)
                sortedMap[entry.key] = entry.value

            sortedMap.forEach { t, u ->
                u.forEach { it ->
                    items.add(OverreadDataItem(t.toString(), overreadData = it))
                }
            }
            for (item in items) {
                // The handlers keep a reference to this view model, so they read selectedItem when
                // called, not when attached.
                item.isSelected = SelectedReportMatcher(this@CRReportsListViewModel)
                item.onItemSelected = SelectHandler(this@CRReportsListViewModel)
                item.onViewReport = ViewReportHandler(this@CRReportsListViewModel)
            }
            reportList.value = items
        }
    }

    /**
     * The checks run in order and the first match wins; a date matching none of them gets
     * EKG_UNKNOWN.
     */
    private fun dateTypeOf(date: Date): EcgRecordDetail.ECGDateType {
        return when {
            AppUtils.isToday(date) -> EcgRecordDetail.ECGDateType.EKG_TODAY
            AppUtils.isTomorrow(date) -> EcgRecordDetail.ECGDateType.EKG_YESTERDAY
            AppUtils.isPast(date) -> EcgRecordDetail.ECGDateType.EKG_EARLIER
            else -> EcgRecordDetail.ECGDateType.EKG_UNKNOWN
        }
    }
}
