/*
 * Pairs a chip's text with its FilterItemsType; both fields stay mutable.
 */
package com.evdabex.data.models.soldatec

data class ChipFilter(
    var text: String,
    var filterType: FilterItemsType
)
