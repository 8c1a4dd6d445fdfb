/*
 * Emits the tapped item through viewReport so an observer can open that report.
 */
package com.evdabex.telekardia.ui.clinicianreview

import com.evdabex.telekardia.models.clinicianreview.OverreadDataItem

internal class ViewReportHandler(private val model: CRReportsListViewModel): Function1<OverreadDataItem, Unit> {
    override operator fun invoke(item: OverreadDataItem) {
        model.viewReport.value = item
    }
}
