/*
 * Steps back from step 9. It clears the layout overlay, then uses S() on the profile to choose the
 * step-4 tab with STEP_VALUE_9_BACK or the step-5 back tab with STEP_VALUE_5_BACK.
 */
package com.evdabex.ecg.record

import androidx.constraintlayout.widget.ConstraintLayout
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView

internal suspend fun innerCircleStep9Task(
    tooltips: KardiaPlusTutorialToolTips,
    view: ConstraintLayout,
    inner_nav: BottomNavigationView
) {
    if (tooltips.getProfileOf().S()) {
        // Both branches clear the foreground before switching tabs, so the overlay does not remain
        // over the tab being left.
        view.foreground = null
        inner_nav.selectedItemId = ResourceIds.step4NextTab
        tooltips.getMainViewModel()?.stepValue?.m(
            MainActivityViewModel.StepValue.STEP_VALUE_9_BACK
        )
    } else {
        view.foreground = null
        inner_nav.selectedItemId = ResourceIds.step5BackTab
        tooltips.getMainViewModel()?.stepValue?.m(
            MainActivityViewModel.StepValue.STEP_VALUE_5_BACK
        )
    }
    // This runs after whichever branch was taken.
    tooltips.getTooltip()?.K()
}
