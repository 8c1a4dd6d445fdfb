/*
 * Moves the tutorial on to step 8 by selecting the step-8 tab, recording STEP_VALUE_8_NEXT and
 * calling K on the current tooltip.
 */
package com.evdabex.ecg.record

import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView

internal suspend fun careProfileStep8Task(
    view: BottomNavigationView,
    tooltips: KardiaPlusTutorialToolTips
) {
    view.selectedItemId = ResourceIds.step8NextTab

    // If the view model or its stepValue is null, the step is not recorded.
    tooltips.getMainViewModel()?.stepValue?.m(
        MainActivityViewModel.StepValue.STEP_VALUE_8_NEXT
    )
    tooltips.getTooltip()?.K()
}
