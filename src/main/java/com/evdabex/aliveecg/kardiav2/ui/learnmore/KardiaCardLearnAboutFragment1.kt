/*
 * Shows a scrolling report page with a button that opens DeterminationActivity. For users whose
 * profile has aiv2 false, it hides the footer panel, shows the chart panel and replaces the first
 * text with the basic learn-about string. With aiv2 true, the layout's defaults are kept.
 */
package com.evdabex.aliveecg.kardiav2.ui.learnmore

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.ui.determination.DeterminationActivity
import app.util2.ClickListener
import app.ui.binding2.ScrollReportBinding

class KardiaCardLearnAboutFragment1 : Fragment() {
  private lateinit var binding: ScrollReportBinding

  private fun startDeterminationActivity() {
    val intent = Intent(requireContext(), DeterminationActivity::class.java)
    startActivity(intent)
  }

  private fun updateUserStatusView() {
    val isAiv2Enabled = UserProfile.load().aiv2
    if (!isAiv2Enabled) {
      binding.footerPanel.root.visibility = View.GONE
      binding.chartPanel.root.visibility = View.VISIBLE
      binding.textView1.text = getString(StringResources.learn_about_basic_text)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    binding = ScrollReportBinding.inflate(inflater, container, false)
    val root = binding.root

    binding.button.setOnClickListener(object : ClickListener() {
      override fun doClick(view: View) {
        startDeterminationActivity()
      }
    })

    // Runs after inflation so the binding's views exist. It reads the stored profile each time the
    // view is created.
    updateUserStatusView()

    return root
  }
}
