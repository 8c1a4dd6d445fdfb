/*
 * Closed set of history destinations; HistoryHostFragment.navigate has one branch for each.
 */
package com.evdabex.aliveecg.kardiav2.ui.history

sealed class NavigationType {
    object BloodPressureNavigation : NavigationType()
    object EkgHistoryNavigation : NavigationType()
    object BloodPressureTrendNavigation : NavigationType()
    object WeightNavigation : NavigationType()
}
