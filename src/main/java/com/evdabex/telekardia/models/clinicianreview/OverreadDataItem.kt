/*
 * List entry pairing a title and sticky flag with an optional overread. Its callback lambdas
 * default to no-ops and are left out of data-class equality.
 */
package com.evdabex.telekardia.models.clinicianreview

import com.evdabex.telekardia.models.OverreadData

data class OverreadDataItem(
		val title: String,
		val sticky: Boolean = false,
		val overreadData: OverreadData? = null) {
	var isSelected: (item: OverreadDataItem) -> Boolean = { false }
	var onItemSelected: (item: OverreadDataItem) -> Unit = { _ -> }
	var onViewReport: (item: OverreadDataItem) -> Unit = { _ -> }
	var setSelected: (item: OverreadDataItem) -> Unit = {}
}
