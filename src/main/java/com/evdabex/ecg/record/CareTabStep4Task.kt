/*
 * Picks the next tutorial step from S() on the profile. When it is true, it selects the step-4 tab
 * and records STEP_VALUE_4_NEXT. Otherwise it selects the step-8 tab and records
 * STEP_VALUE_8_NEXT.
 */
package com.evdabex.ecg.record

import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView

internal suspend fun careTabStep4Task(
    tooltips: KardiaPlusTutorialToolTips,
    view: BottomNavigationView
) {
    if (tooltips.getProfileOf().S()) {
        view.selectedItemId = ResourceIds.step4NextTab
        tooltips.getMainViewModel()?.stepValue?.m(
            MainActivityViewModel.StepValue.STEP_VALUE_4_NEXT
        )
    } else {
        view.selectedItemId = ResourceIds.step8NextTab
        tooltips.getMainViewModel()?.stepValue?.m(
            MainActivityViewModel.StepValue.STEP_VALUE_8_NEXT
        )
    }
    // This runs after either branch, so the tooltip call happens whichever step was chosen.
    tooltips.getTooltip()?.K()
}
