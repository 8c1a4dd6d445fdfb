package com.evdabex.ecg.record

import android.view.View
import com.skydoves.balloon.Balloon
import app.ecg.manager.TelekardiaManager
import com.evdabex.telekardia.utils.AppUtils

internal suspend fun clinicianReviewTcStep6Task(
    balloon: Balloon,
    test_member_recyclerview4: View
) {
    // G0 is used only on screens under 380 dp with full access; every other case uses N0.
    if (AppUtils.getScreenSizeDp() < 380F) {
        if (TelekardiaManager().isFullAccess())
            balloon.G0(test_member_recyclerview4)
        else
            balloon.N0(test_member_recyclerview4)
    } else {
        balloon.N0(test_member_recyclerview4)
    }
}
