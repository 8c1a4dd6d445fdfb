/*
 * Shows the step-6 balloon below the given anchor. It checks for screens under 380 dp and, on
 * narrow screens, queries full access on a newly built TelekardiaManager.
 */
package com.evdabex.ecg.record

import android.view.View
import com.skydoves.balloon.Balloon
import app.ecg.manager.TelekardiaManager
import com.evdabex.telekardia.utils.AppUtils

internal suspend fun clinicianReviewTcStep6Task(
    balloon: Balloon,
    test_member_recyclerview4: View
) {
    // Every case shows the balloon below the anchor.
    if (AppUtils.getScreenSizeDp() < 380F) {
        if (TelekardiaManager().isFullAccess())
            balloon.showAlignBottom(test_member_recyclerview4)
        else
            balloon.showAlignBottom(test_member_recyclerview4)
    } else {
        balloon.showAlignBottom(test_member_recyclerview4)
    }
}
