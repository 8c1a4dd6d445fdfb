/*
 * Shows an intro screen by inflating its layout and then filling the text view in it from a string
 * resource through a shared helper. The text is set each time the view is created, so a recreated
 * view gets the message again.
 */
package com.evdabex.onboarding

import com.evdabex.telekardia.utils.AppUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.StringResources

class TriangleIntroFragment002 : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(LayoutIds2.fragment_triangle_intro_002, container, false).apply {
            findViewById<TextView>(ResourceIds.triangle_intro_text).apply {
                AppUtils.setTextFromResource(this, StringResources.triangle_intro_002_message)
            }
        }
    }
}
