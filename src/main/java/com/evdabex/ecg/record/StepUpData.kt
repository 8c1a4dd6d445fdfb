package com.evdabex.ecg.record

import android.view.View
import androidx.fragment.app.Fragment
import com.evdabex.aliveecg.R
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.Balloon

/**
 * The info tooltip of the blood-pressure summary, shown below its info icon until touched
 * outside; it ends with the fragment's view.
 */
class StepUpData(private val fragment: Fragment) {

    fun showToolTip(anchor: View) {
        Balloon.Builder(fragment.requireContext())
            .setText(fragment.getString(R.string.bpPremiumInfo))
            .setTextColor(0xFFFFFFFF.toInt())
            .setBackgroundColor(0xFF333333.toInt())
            .setPadding(12)
            .setArrowOrientation(ArrowOrientation.TOP)
            .setDismissWhenTouchOutside(true)
            .setLifecycleOwner(fragment.viewLifecycleOwner)
            .build()
            .showAlignBottom(anchor)
    }
}
