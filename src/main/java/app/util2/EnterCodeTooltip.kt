/*
 * Shows a balloon tooltip under an anchor view that offers an enter-code action or a dismissal.
 * showTooltip builds the balloon, wires its two buttons and description text on the inflated
 * content view, then shows it. The balloon closes only through its buttons or the lifecycle owner
 * it is bound to, because every touch-based dismissal is turned off.
 */
package app.util2

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.ResourceIds
import app.attrs.StringIds
import com.skydoves.balloon.Balloon

class EnterCodeTooltip {

    fun showTooltip(
        anchorView: View,
        lifecycleOwner: LifecycleOwner,
        descText: String,
        onEnterCodeClicked: () -> Unit
    ) {
        // The arrow sits on the top edge, placed at 0.2 relative to the anchor by ALIGN_ANCHOR;
        // clicks, overlay taps, outside touches and a repeated show all leave the balloon open.
        val balloon = Balloon.Builder(anchorView.context)
            .setLayout(LayoutIds2.enterCodeTooltip)
            .setArrowSize(11)
            .setArrowOrientation(ArrowOrientation.TOP)
            .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            .setArrowPosition(0.2f)
            .setCornerRadius(6f)
            .setBackgroundColor(ContextCompat.getColor(anchorView.context, StringIds.colorWhite))
            .setIsVisibleOverlay(true)
            .setOverlayShape(BalloonOverlayRoundRect(11f, 11f))
            .setOverlayColorResource(StringIds.balloonColor)
            .setBalloonAnimation(BalloonAnimation.FADE)
            .setDismissWhenClicked(false)
            .setDismissWhenOverlayClicked(false)
            .setDismissWhenShowAgain(false)
            .setDismissWhenTouchOutside(false)
            .setMarginTop(5)
            .setMarginLeft(14)
            .setMarginRight(14)
            .setLifecycleOwner(lifecycleOwner)
            .build()
        val view = balloon.getContentView()
        view.findViewById<AppCompatButton>(ResourceIds.dismissButton).setOnClickListener {
            balloon.dismiss()
        }
        // Dismisses before running the callback, so the tooltip is gone whatever the callback then
        // does.
        view.findViewById<AppCompatButton>(ResourceIds.enterCodeButton).setOnClickListener {
            balloon.dismiss()
            onEnterCodeClicked()
        }
        view.findViewById<AppCompatTextView>(ResourceIds.descriptionText).text = descText

        // Skips the show call if this balloon is already on screen.
        if (!balloon.isShowing) {
            balloon.showAlignBottom(anchorView)
        }
    }


}
