package com.evdabex.aliveecg.kardiav2.ui.ekgselection

import com.evdabex.aliveecg.EcgRecord

sealed class EkgSelectionState {
    object Loading : EkgSelectionState()
    object Empty : EkgSelectionState()
    data class Loaded(val groupedEkgs: Map<String, List<EcgRecord>>) : EkgSelectionState()
}
