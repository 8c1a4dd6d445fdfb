/*
 * Calls K on the second tooltip, then scrolls the diary fragment to its history anchor, in that
 * order.
 */
package com.evdabex.ecg.record

import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryFragment

internal suspend fun historyStep2Task(
    tooltips: KardiaPlusTutorialToolTips,
    diaryFragment: DiaryFragment
) {
    tooltips.getSecondTooltip()?.K()
    diaryFragment.scrollToHistoryAnchor()
}
