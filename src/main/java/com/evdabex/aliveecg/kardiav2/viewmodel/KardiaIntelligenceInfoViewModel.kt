/*
 * Holds no state; reset has an empty body and changes nothing.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel

import androidx.lifecycle.ViewModel

class KardiaIntelligenceInfoViewModel: ViewModel() {

    fun reset() {
    }
}
