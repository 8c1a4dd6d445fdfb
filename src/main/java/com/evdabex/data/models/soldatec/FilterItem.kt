/*
 * Immutable name-and-count pair, shaped like DeterminationFilterItem but a separate type.
 */
package com.evdabex.data.models.soldatec

data class FilterItem(
    val itemName: String,
    val itemCount: Int
)
