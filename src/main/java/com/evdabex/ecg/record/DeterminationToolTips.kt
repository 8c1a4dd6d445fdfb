package com.evdabex.ecg.record

import E8.a_2
import E8.c_2
import E8.m_2
import J8.e_2
import com.evdabex.telekardia.utils.AppUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.evdabex.aliveecg.R
import com.skydoves.balloon.Balloon
import kotlinx.coroutines.launch

/**
 * Class for displaying the DeterminationToolTips
 */
class DeterminationToolTips(private val context: Fragment) {
    /**
     * Built on the first call and reused by later calls on this instance.
     */
    private var balloon: Balloon? = null

    /**
     * Show information about the Mayo Clinic
     */
    fun showMayoClinicToolTip(view: View) {
        if (balloon == null) {
            val mayoClinicBalloonBuilder = Balloon.Builder(view.context)
            balloon = mayoClinicBalloonBuilder
                .y1(R.layout.mayo_clinic_card)
                .a1(R.dimen.tooltip_arrow_size)
                .S0(a_2.TOP)
                .W0(c_2.ALIGN_ANCHOR)
                .U0(0.95f)
                .h1(R.dimen.tooltip_corner_radius)
                .G1(16)
                .I1(16)
                .K1(16)
                .E1(16)
                .W1(1.0f)
                .u1(Int.MIN_VALUE)
                .b1(ContextCompat.getColor(view.context, R.color.tooltip_background))
                .x1(true)
                .Q1(e_2(10f, 10f))
                .O1(12f)
                .N1(R.color.tooltip_overlay)
                .d1(m_2.FADE)
                .C1(context.viewLifecycleOwner)
                .i1(false)
                .m1(false)
                .k1(false)
                .o1(false)
                .build()
        }
        val b = balloon
        // Listeners are set again on each call, replacing the earlier ones.
        b?.U()?.let { contentView ->
            contentView.findViewById<ImageView>(R.id.close_image).setOnClickListener {
                balloon?.K()
            }
            contentView.findViewById<TextView>(R.id.learn_more_text).setOnClickListener {
                balloon?.K()
                AppUtils.openUrl(
                    view.context,
                    "https://www.mayoclinic.org/diseases-conditions/high-blood-pressure/in-depth/high-blood-pressure/art-20047889"
                )
            }

            // Example: on a 360 dp screen a 45-character text gets 3 minimum lines; a wider screen
            // or shorter text gets 2.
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
        // p0() returns true.
        if (b != null && !b.p0()) {
            val mainRightText = view.rootView.findViewById<View>(R.id.main_right_text)
            b.G0(mainRightText)
        }

    }
}
