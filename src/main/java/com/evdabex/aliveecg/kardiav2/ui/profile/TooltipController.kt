package com.evdabex.aliveecg.kardiav2.ui.profile

import E8.a_2
import E8.c_2
import E8.m_2
import J8.e_2
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evdabex.aliveecg.ColorResources
import com.evdabex.aliveecg.DimenResources
import com.evdabex.aliveecg.IdResources
import com.evdabex.aliveecg.LayoutIds2
import com.skydoves.balloon.Balloon

class TooltipController {
    private var balloon: Balloon? = null

    fun showTooltip(fragment: WebServiceRegistry, view: View) {
        // Built once per controller and reused afterwards, so the context and lifecycle owner of
        // the first fragment stay in effect.
        if (balloon == null) {
            balloon = Balloon.Builder(fragment.requireContext())
                .y1(LayoutIds2.tooltipLayout)
                .a1(DimenResources.tooltipWidth)
                .S0(a_2.TOP)
                .W0(c_2.ALIGN_ANCHOR)
                .U0(0.5f)
                .h1(DimenResources.tooltipArrowSize)
                .G1(16)
                .I1(16)
                .K1(16)
                .E1(16)
                .W1(1.0f)
                .u1(Int.MIN_VALUE)
                .b1(ContextCompat.getColor(fragment.requireContext(), ColorResources.accentColor))
                .x1(true)
                .O1(8.0f)
                .Q1(e_2(10.0f, 10.0f))
                .N1(ColorResources.tooltipColor)
                .d1(m_2.FADE)
                .setLifecycleOwner(fragment.viewLifecycleOwner)
                .i1(false)
                .m1(false)
                .k1(false)
                .o1(false)
                .build()
        }

        // The dismiss button is wired up on every call
        balloon?.U()?.findViewById<TextView>(IdResources.tooltipDismissButton)
            .setOnClickListener { balloon?.K() }

        // G0 runs only when p0() returns false. With a null balloon the comparison is false, so
        // nothing is shown.
        if (balloon?.p0() == false) {
            balloon?.G0(view)
        }
    }
}
