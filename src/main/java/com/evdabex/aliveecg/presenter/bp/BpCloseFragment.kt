/*
 * Shows a scrolling screen whose icon image, when clicked, finishes the hosting activity. The
 * fragment keeps no state of its own and builds a fresh binding each time its view is created.
 */
package com.evdabex.aliveecg.presenter.bp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.ui.binding2.ScrollContentBinding2
import app.util2.ClickListener

class BpCloseFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val binding = ScrollContentBinding2.inflate(inflater).apply {
            iconImage.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    // The activity is null once the fragment is detached, so a click then does
                    // nothing.
                    activity?.finish()
                }
            })
        }

        return binding.root
    }
}
