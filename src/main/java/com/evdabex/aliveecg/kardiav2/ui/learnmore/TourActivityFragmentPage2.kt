/*
 * Fills the shared tour page layout with the second page's image and text. Its close icon records
 * a tour exit with the view-history label and then ends the host activity, which leaves the tour
 * at once. The image is stretched to the view's full size with FIT_XY, as on every other page.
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

class TourActivityFragmentPage2 : Fragment() {
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The same layout is used by all four pages, and only the resources set below differ.
        val layoutView = inflater.inflate(LayoutIds.tourPageFragment, container, false)

        (layoutView.findViewById<View>(ViewIds.tourImage) as SimpleDraweeView).apply {
            setActualImageResource(DrawableIds.tourPage2Image)
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
        }

        (layoutView.findViewById<View>(ViewIds.tourText) as TextView).text =
                getString(StringResources.tourPage2Text)

        (layoutView.findViewById<View>(ViewIds.closeTourButton) as ImageView).setOnClickListener { AnalyticsTracker.trackTourExited(AnalyticsTracker.viewHistoryLabel); requireActivity().finish() }

        return layoutView
    }
}
