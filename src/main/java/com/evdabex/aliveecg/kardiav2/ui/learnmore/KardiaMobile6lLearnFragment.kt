/*
 * Inflates SummaryBinding into the container without attaching it and returns its root. It adds no
 * listeners or state beyond the binding.
 */
package com.evdabex.aliveecg.kardiav2.ui.learnmore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.ui.binding2.SummaryBinding

class KardiaMobile6lLearnFragment : Fragment() {
  private lateinit var binding: SummaryBinding

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    binding = SummaryBinding.inflate(inflater, container, false)
    return binding.root
  }
}
