package app.util2

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import app.ui.balloon.AlignmentMode
import app.ui.balloon.AnimationType
import app.ui.balloon.ArrowPosition
import geometry.Dimensions
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.ResourceIds
import app.attrs.StringIds
import com.skydoves.balloon.Balloon

/**
 * Shows a tooltip anchored to a view with a dismiss button and an enter-code button. The tooltip
 * is bound to the given lifecycle owner.
 */
class EnterCodeTooltip {

    fun showTooltip(
        anchorView: View,
        lifecycleOwner: LifecycleOwner,
        descText: String,
        onEnterCodeClicked: () -> Unit
    ) {
        val balloon = Balloon.Builder(anchorView.context)
            .y1(LayoutIds2.enterCodeTooltip)
            .Y0(11)
            .S0(ArrowPosition.TOP)
            .W0(AlignmentMode.ALIGN_ANCHOR)
            .U0(0.2f)
            .f1(6f)
            .b1(ContextCompat.getColor(anchorView.context, StringIds.colorWhite))
            .x1(true)
            .Q1(Dimensions(11f, 11f))
            .N1(StringIds.balloonColor)
            .d1(AnimationType.FADE)
            .i1(false)
            .m1(false)
            .k1(false)
            .o1(false)
            .K1(5)
            .G1(14)
            .I1(14)
            .C1(lifecycleOwner)
            .a()
        val view = balloon.U()
        view.findViewById<AppCompatButton>(ResourceIds.dismissButton).setOnClickListener {
            balloon.K()
        }
        view.findViewById<AppCompatButton>(ResourceIds.enterCodeButton).setOnClickListener {
            // The same call runs here as in the dismiss handler, before the caller's callback.
            balloon.K()
            onEnterCodeClicked()
        }
        // The description comes from the caller, not from the layout.
        view.findViewById<AppCompatTextView>(ResourceIds.descriptionText).text = descText

        if (!balloon.p0()) {
            balloon.G0(anchorView)
        }
    }


}
