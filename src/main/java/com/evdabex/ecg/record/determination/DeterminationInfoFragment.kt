/*
 * Inflates the determination info layout and wires its close button to finish the host activity.
 * It reveals an extra view group and swaps the title only when its arguments carry a true version
 * flag, which DeterminationActivity sets under the same key.
 */
package com.evdabex.ecg.record.determination

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import res.CommonIds
import res.CommonLayouts
import resources.CommonStrings
class DeterminationInfoFragment : Fragment() {


    @get:LayoutRes
    private val layoutId: Int
        get() = CommonLayouts.fragment_determination_info

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(layoutId, container, false)
        val v2Group: Group = view.findViewById(CommonIds.v2_group)
        val btnClose: ImageView = view.findViewById(CommonIds.close_button)
        btnClose.setOnClickListener { activity?.finish() }

        val title: TextView = view.findViewById(CommonIds.title_text)
        // The group starts hidden, so null arguments or a missing or false flag show only the base
        // content.
        v2Group.visibility = View.GONE
        if (arguments?.getBoolean("KEY_DETERMINATION_VERSION", false) == true) {
            v2Group.visibility = View.VISIBLE
            title.text = getString(CommonStrings.determination_v2_title)
        }

        return view
    }

    companion object
}
