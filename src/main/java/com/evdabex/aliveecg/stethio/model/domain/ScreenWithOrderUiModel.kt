/*
 * Bundles the current screen, its position and the total screen count with the ordering data used
 * for display.
 */
package com.evdabex.aliveecg.stethio.model.domain

import com.evdabex.aliveecg.stethio.model.SupportedScreenWithOrder

data class ScreenWithOrderUiModel(
    val currentScreenNo: Int,
    val totalScreens: Int,
    val currentScreen: SupportedScreens,
    val supportedScreenWithOrder: SupportedScreenWithOrder
)
