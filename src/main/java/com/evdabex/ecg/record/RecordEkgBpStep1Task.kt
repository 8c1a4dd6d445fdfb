/*
 * Ends step 1 by calling K on the tooltip and removing the toolbar action's overlay. It then waits
 * 100 ms and shows the diary bottom tooltip over the bottom navigation.
 */
package com.evdabex.ecg.record

import android.view.View
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.delay

internal suspend fun recordEkgBpStep1Task(
    tooltips: KardiaPlusTutorialToolTips,
    test_member_toolbar_action: View,
    fragment: DiaryFragment,
    bottom_navigation: BottomNavigationView
) {
    tooltips.getTooltip()?.K()
    test_member_toolbar_action.foreground = null

    delay(100)
    tooltips.showDiaryBottomTooltip(fragment, bottom_navigation)
}
