/*
 * Shows a static intro screen by inflating its layout, passing false so the fragment system, not
 * the inflater, attaches the view to the container.
 */
package com.evdabex.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.evdabex.aliveecg.LayoutIds2

class TriangleIntroFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(LayoutIds2.fragment_triangle_intro, container, false)
    }
}
