/*
 * Immutable name-and-count pair; equal only when both fields match.
 */
package com.evdabex.data.models.soldatec

data class DeterminationFilterItem(
    val itemName: String,
    val itemCount: Int
)
