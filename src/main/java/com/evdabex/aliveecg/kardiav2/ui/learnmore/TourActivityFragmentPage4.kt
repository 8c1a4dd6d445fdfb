/*
 * Builds the last tour page: the shared layout is given the fourth image, stretched with FIT_XY,
 * and the fourth text. Its close icon logs a tour exit with the profile-settings label, the same
 * label the activity's own close button sends, and ends the host activity.
 */
package com.evdabex.aliveecg.kardiav2.ui.learnmore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import analytics.AnalyticsTracker
import app.attrs.DrawableIds
import com.evdabex.aliveecg.LayoutIds
import com.evdabex.aliveecg.StringResources
import app.attrs.ViewIds
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.drawee.drawable.ScalingUtils

class TourActivityFragmentPage4 : Fragment() {
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Uses the same shared layout as the other three pages.
        val layoutView = inflater.inflate(LayoutIds.tourPageFragment, container, false)

        (layoutView.findViewById<View>(ViewIds.tourImage) as SimpleDraweeView).apply {
            setActualImageResource(DrawableIds.tourPage4Image)
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
        }

        (layoutView.findViewById<View>(ViewIds.tourText) as TextView).text =
                getString(StringResources.tourPage4Text)

        (layoutView.findViewById<View>(ViewIds.closeTourButton) as ImageView).setOnClickListener { AnalyticsTracker.trackTourExited(
                AnalyticsTracker.profileSettingsLabel); requireActivity().finish() }

        return layoutView
    }
}
