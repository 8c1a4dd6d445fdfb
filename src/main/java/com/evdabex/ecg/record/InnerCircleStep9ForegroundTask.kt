/*
 * On screens under 380 dp, it waits 1.2 s, covers the whole layout with the overlay color, then
 * shows the step-9 balloon below inner_bottom. Wider screens show the balloon at once with no
 * overlay.
 */
package com.evdabex.ecg.record

import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evdabex.aliveecg.DialogStyles
import com.skydoves.balloon.Balloon
import kotlinx.coroutines.delay
import com.evdabex.telekardia.utils.AppUtils

internal suspend fun innerCircleStep9ForegroundTask(
    view: ConstraintLayout,
    inner_bottom: View,
    balloon: Balloon
) {
    if (AppUtils.getScreenSizeDp() < 380F) {
        delay(1200L)
        // The overlay is set on the layout, not the anchor; innerCircleStep9Task clears it by
        // setting the layout's foreground to null.
        view.foreground = ColorDrawable(inner_bottom.resources.getColor(DialogStyles.overlayColor))
        balloon.showAlignBottom(inner_bottom)
    } else {
        balloon.showAlignBottom(inner_bottom)
    }
}
