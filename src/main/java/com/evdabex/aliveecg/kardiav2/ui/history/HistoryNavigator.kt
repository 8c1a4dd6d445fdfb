/*
 * Contract for opening a history sub-screen chosen by NavigationType; HistoryHostFragment
 * implements it.
 */
package com.evdabex.aliveecg.kardiav2.ui.history

interface HistoryNavigator {
    fun navigate(navigationType: NavigationType)
}
