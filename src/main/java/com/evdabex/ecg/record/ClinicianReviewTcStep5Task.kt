/*
 * Shows the step-5 balloon below the second view. Screens under 380 dp get a 1.2 s pause and an
 * overlay color on the first view before the balloon appears.
 */
package com.evdabex.ecg.record

import android.graphics.drawable.ColorDrawable
import android.view.View
import com.evdabex.aliveecg.DialogStyles
import com.skydoves.balloon.Balloon
import kotlinx.coroutines.delay
import com.evdabex.telekardia.utils.AppUtils

internal suspend fun clinicianReviewTcStep5Task(
    test_member_recyclerview: View,
    test_member_recyclerview2: View,
    balloon: Balloon
) {
    // For example, 320 takes the delayed branch, while 400 skips both the delay and the overlay.
    if (AppUtils.getScreenSizeDp() < 380F) {
        delay(1200L)
        test_member_recyclerview.foreground =
            ColorDrawable(test_member_recyclerview2.resources.getColor(DialogStyles.overlayColor))
        balloon.showAlignBottom(test_member_recyclerview2)
    } else {
        balloon.showAlignBottom(test_member_recyclerview2)
    }
}
