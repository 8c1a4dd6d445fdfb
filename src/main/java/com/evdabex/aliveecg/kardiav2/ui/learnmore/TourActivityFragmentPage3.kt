/*
 * Builds the third tour page from the shared layout with its own image and text. A close icon logs
 * a tour exit with the care-plan label and ends the host activity. This is the only shown page
 * that also makes the layout's highlight image visible, drawn over the stretched page image, so
 * that element stays hidden on the other pages unless the layout shows it by default.
 */
package com.evdabex.aliveecg.kardiav2.ui.learnmore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import analytics.AnalyticsTracker
import app.attrs.DrawableIds
import com.evdabex.aliveecg.LayoutIds
import com.evdabex.aliveecg.StringResources
import app.attrs.ViewIds
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.drawee.drawable.ScalingUtils

class TourActivityFragmentPage3 : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view ids below must exist in this layout, because findViewById followed by a
        // non-null cast throws if one is missing.
        val layoutView = inflater.inflate(LayoutIds.tourPageFragment, container, false)

        (layoutView.findViewById<View>(ViewIds.tourImage) as SimpleDraweeView).apply {
            setActualImageResource(DrawableIds.tourPage3Image)
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
        }

        (layoutView.findViewById<View>(ViewIds.tourText) as TextView).text =
            getString(StringResources.tourPage3Text)

        (layoutView.findViewById<View>(ViewIds.closeTourButton) as ImageView).setOnClickListener {
            AnalyticsTracker.trackTourExited(
                AnalyticsTracker.carePlanLabel
            )
            // requireActivity throws if the fragment is no longer attached when the click arrives.
            requireActivity().finish()
        }

        (layoutView.findViewById<View>(ViewIds.tourHighlightImage) as AppCompatImageView).visibility =
            View.VISIBLE

        return layoutView
    }
}
