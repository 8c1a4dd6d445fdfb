/*
 * Holds nullable title and summary text; isExpanded is mutable and starts false.
 */
package com.evdabex.aliveecg.kardiav2.model.uimodel

data class AIHealthSummary(
    val title: String?,
    val healthSummary: String?,
    var isExpanded: Boolean = false
)
