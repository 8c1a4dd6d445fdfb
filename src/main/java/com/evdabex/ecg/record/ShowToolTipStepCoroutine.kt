/*
 * Shows the balloon tooltip under the sharing button, on short screens first pausing and then
 * tinting the container's foreground with the overlay colour.
 */
package com.evdabex.ecg.record

import com.evdabex.telekardia.utils.AppUtils
import android.graphics.drawable.ColorDrawable
import android.view.View
import app.attrs.StringIds
import com.skydoves.balloon.Balloon
import kotlinx.coroutines.delay

suspend fun showToolTipStepCoroutine(
        mainContainer: View, sharingButton: View,
        overlayCreator: Balloon
) {
    // Heights of 380 dp or more show the tooltip at once, while a 379 dp screen takes the delayed
    // branch.
    if (!(AppUtils.screenHeightDp() < 380f)) {
        //Large phones
        overlayCreator.showAlignBottom(sharingButton)
    } else {
        //small phones: wait before dimming the container and showing the tooltip
        delay(1200)
        mainContainer.foreground = ColorDrawable(sharingButton.resources.getColor(StringIds.tooltipOverlayColor))
        overlayCreator.showAlignBottom(sharingButton)
    }
}
