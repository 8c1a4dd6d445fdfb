/*
 * Builds the first tour page from the shared page layout: it shows the page-1 image stretched with
 * FIT_XY and the page-1 text, and gives the page a close icon that logs a tour exit with the
 * new-home-screen label and ends the host activity.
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

class TourActivityFragmentPage1 : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        val layoutView = inflater.inflate(LayoutIds.tourPageFragment, container, false)

        (layoutView.findViewById<View>(ViewIds.tourImage) as SimpleDraweeView).apply {
            setActualImageResource(DrawableIds.tourPage1Image)
            // FIT_XY stretches the image to both view dimensions without keeping its aspect ratio.
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
        }

        (layoutView.findViewById<View>(ViewIds.tourText) as TextView).text =
            getString(StringResources.tourPage1Text)

        (layoutView.findViewById<View>(ViewIds.closeTourButton) as ImageView).setOnClickListener {
            AnalyticsTracker.trackTourExited(
                AnalyticsTracker.newHomeScreenLabel
            )
            // Finishing the activity closes the whole tour, not just this page.
            requireActivity().finish()
        }


        return layoutView
    }
}
