/*
 * Shows a single informational tooltip, built with the Balloon library, under a fixed anchor in
 * the fragment's view tree. The balloon is built on the first call, kept in the balloon field and
 * tied to the fragment's view lifecycle. Each call reattaches the close and learn-more click
 * handlers, sets the text's minimum line count on the fragment's lifecycle scope, and shows the
 * balloon if it is not already visible.
 */
package com.evdabex.ecg.record

import com.evdabex.telekardia.utils.AppUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.evdabex.aliveecg.R
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect
import kotlinx.coroutines.launch

/**
 * Class for displaying the DeterminationToolTips
 */
class DeterminationToolTips(private val context: Fragment) {
    /**
     * Built lazily on the first show and reused afterwards, so the builder settings are applied
     * only once.
     */
    private var balloon: Balloon? = null

    /**
     * Show information about the Mayo Clinic
     */
    fun showMayoClinicToolTip(view: View) {
        // Every dismiss-on-touch option is off, so within this class the balloon closes only
        // through the close icon or the learn-more text.
        if (balloon == null) {
            val mayoClinicBalloonBuilder = Balloon.Builder(view.context)
            balloon = mayoClinicBalloonBuilder
                .setLayout(R.layout.mayo_clinic_card)
                .setArrowSizeResource(R.dimen.tooltip_arrow_size)
                .setArrowOrientation(ArrowOrientation.TOP)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(0.95f)
                .setCornerRadiusResource(R.dimen.tooltip_corner_radius)
                .setMarginLeft(16)
                .setMarginRight(16)
                .setMarginTop(16)
                .setMarginBottom(16)
                .setWidthRatio(1.0f)
                .setHeight(Int.MIN_VALUE)
                .setBackgroundColor(ContextCompat.getColor(view.context, R.color.tooltip_background))
                .setIsVisibleOverlay(true)
                .setOverlayShape(BalloonOverlayRoundRect(10f, 10f))
                .setOverlayPadding(12f)
                .setOverlayColorResource(R.color.tooltip_overlay)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner(context.viewLifecycleOwner)
                .setDismissWhenClicked(false)
                .setDismissWhenShowAgain(false)
                .setDismissWhenOverlayClicked(false)
                .setDismissWhenTouchOutside(false)
                .build()
        }
        // Copied into a local so the null check below can smart-cast it.
        val b = balloon
        b?.getContentView()?.let { contentView ->
            contentView.findViewById<ImageView>(R.id.close_image).setOnClickListener {
                balloon?.dismiss()
            }
            contentView.findViewById<TextView>(R.id.learn_more_text).setOnClickListener {
                // Dismisses before opening the external link, so the balloon is already gone when
                // the user comes back.
                balloon?.dismiss()
                AppUtils.openUrl(
                    view.context,
                    "https://www.mayoclinic.org/diseases-conditions/high-blood-pressure/in-depth/high-blood-pressure/art-20047889"
                )
            }

            // Sets 3 minimum lines when the screen is narrower than 380 dp and the text is longer
            // than 40 characters, for example 360 dp with 52 characters, and 2 lines otherwise.
            context.lifecycleScope.launch {
                contentView.findViewById<TextView>(R.id.tooltip_text)?.let { tv ->
                    if ((AppUtils.getScreenWidthDp() < 380f) && (tv.text.length > 40)) {
                        tv.minLines = 3
                    } else {
                        tv.minLines = 2
                    }
                }
            }
        }

        // Anchored to main_right_text under the root view, not to the view passed in; skipped when
        // the balloon is already showing.
        if (b != null && !b.isShowing) {
            val mainRightText = view.rootView.findViewById<View>(R.id.main_right_text)
            b.showAlignBottom(mainRightText)
        }

    }
}
