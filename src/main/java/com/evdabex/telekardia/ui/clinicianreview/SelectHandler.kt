/*
 * On a tap, stores the item as the selected item, runs its setSelected callback, then fires
 * selectedEvent.
 */
package com.evdabex.telekardia.ui.clinicianreview

import com.evdabex.telekardia.models.clinicianreview.OverreadDataItem

internal class SelectHandler(private val model: CRReportsListViewModel) : Function1<OverreadDataItem, Unit> {
    override operator fun invoke(item: OverreadDataItem) {
        model.selectedItem = item
        item.setSelected.invoke(item)
        model.selectedEvent.value = true
    }
}
