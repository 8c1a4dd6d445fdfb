/*
 * Shows one static layout: onCreateView inflates it through the generated binding, not attached to
 * the container, and returns its root.
 */
package com.evdabex.aliveecg.kardiav2.ui.learnmore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import databinding.KardiaCardLearnAbout3Binding

internal class KardiaCardLearnAboutFragment3 : Fragment() {
    private lateinit var binding: KardiaCardLearnAbout3Binding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = KardiaCardLearnAbout3Binding.inflate(inflater, container, false).also {
        // Stored before the root is returned; reading binding earlier throws, since lateinit has
        // no value yet.
        binding = it
    }.root
}
