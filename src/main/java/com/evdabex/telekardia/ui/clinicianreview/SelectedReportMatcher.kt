/*
 * Tells whether an item is the selected one by comparing publicIds with the view model's current
 * item; two null ids also count as equal.
 */
package com.evdabex.telekardia.ui.clinicianreview

import com.evdabex.telekardia.models.clinicianreview.OverreadDataItem

internal class SelectedReportMatcher(private val model: CRReportsListViewModel) : Function1<OverreadDataItem, Boolean> {
    override operator fun invoke(item: OverreadDataItem): Boolean {
        val scheduleId = item.overreadData?.publicId
        val cScheduleId = model.currentItem?.overreadData?.publicId
        return (scheduleId == cScheduleId)
    }
}
