/*
 * Builds a Balloon tooltip once and reuses it, showing it below the anchor view unless it is
 * already showing. Every click, touch and re-show dismissal is turned off, so only the dismiss
 * button in its layout closes it. Its lifetime follows the view lifecycle owner of the fragment
 * from the first call.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile

import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evdabex.aliveecg.ColorResources
import com.evdabex.aliveecg.DimenResources
import com.evdabex.aliveecg.IdResources
import com.evdabex.aliveecg.LayoutIds2
import com.skydoves.balloon.Balloon

class TooltipController {
    /**
     * Null until the first showTooltip call, then kept for the life of this controller.
     */
    private var balloon: Balloon? = null

    fun showTooltip(fragment: WebServiceRegistry, view: View) {
        if (balloon == null) {
            // Built only once: context, background color and lifecycle owner come from the first
            // call's fragment, and later calls with another fragment reuse them. The width ratio
            // of 1.0 stretches the balloon to the screen width less its margins.
            balloon = Balloon.Builder(fragment.requireContext())
                .setLayout(LayoutIds2.tooltipLayout)
                .setArrowSizeResource(DimenResources.tooltipArrowSize)
                .setArrowOrientation(ArrowOrientation.TOP)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(0.5f)
                .setCornerRadiusResource(DimenResources.tooltipWidth)
                .setMarginLeft(16)
                .setMarginRight(16)
                .setMarginTop(16)
                .setMarginBottom(16)
                .setWidthRatio(1.0f)
                .setHeight(Int.MIN_VALUE)
                .setBackgroundColor(ContextCompat.getColor(fragment.requireContext(), ColorResources.accentColor))
                .setIsVisibleOverlay(true)
                .setOverlayPadding(8.0f)
                .setOverlayShape(BalloonOverlayRoundRect(10.0f, 10.0f))
                .setOverlayColorResource(ColorResources.tooltipColor)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner(fragment.viewLifecycleOwner)
                .setDismissWhenClicked(false)
                .setDismissWhenOverlayClicked(false)
                .setDismissWhenShowAgain(false)
                .setDismissWhenTouchOutside(false)
                .build()
        }

        // The dismiss button is wired up on every call
        balloon?.getContentView()?.findViewById<TextView>(IdResources.tooltipDismissButton)
            ?.setOnClickListener { balloon?.dismiss() }

        // Shown only while not already showing. With a null balloon the comparison is false, so
        // nothing is shown.
        if (balloon?.isShowing == false) {
            // Anchors the balloon under the given view, with its top arrow centred on that view by
            // the anchor-aligned 0.5 arrow position.
            balloon?.showAlignBottom(view)
        }
    }
}
