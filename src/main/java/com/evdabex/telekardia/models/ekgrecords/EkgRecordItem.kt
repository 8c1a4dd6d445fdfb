/*
 * Holds one EKG record list row; the four function fields sit outside the constructor, so equals
 * and copy ignore them and they start as no-ops.
 */
package com.evdabex.telekardia.models.ekgrecords

import com.evdabex.telekardia.models.EcgRecordDetail

data class EkgRecordItem(
    val title: String,
    val sticky: Boolean = false,
    val ecgDetails: EcgRecordDetail? = null
) {
    var isSelected: (EkgRecordItem) -> Boolean = { false }

    var onItemSelected: (EkgRecordItem) -> Unit = { }
    var onClickGraph: (EkgRecordItem) -> Unit = { }
    var setSelected: (EkgRecordItem) -> Unit = { }
}
