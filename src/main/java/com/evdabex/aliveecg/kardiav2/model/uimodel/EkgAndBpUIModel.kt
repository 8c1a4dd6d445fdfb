/*
 * Pairs an optional EcgRecord and BpDatabaseItem; both default to null when omitted.
 */
package com.evdabex.aliveecg.kardiav2.model.uimodel

import com.evdabex.aliveecg.EcgRecord
import com.evdabex.data.models.BpDatabaseItem

data class EkgAndBpUIModel(
    val ekgRecord: EcgRecord? = null,
    val bpRecord: BpDatabaseItem? = null,
)
