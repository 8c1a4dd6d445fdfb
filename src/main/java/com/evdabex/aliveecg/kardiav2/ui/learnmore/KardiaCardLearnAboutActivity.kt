/*
 * Runs a two-page learn-about flow inside a NavHostFragment and changes which of four panel
 * buttons are shown as the destination changes. Two intent extras decide the flow: the recording
 * device and whether the screen was opened from settings. Those values choose the first page's
 * buttons and what the action and primary buttons do before the activity finishes. The secondary
 * and tertiary buttons move forward through the graph by action ids, and any destination other
 * than the two pages triggers back navigation.
 */
package com.evdabex.aliveecg.kardiav2.ui.learnmore

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.fragment.NavHostFragment
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.NavigationResources
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.ecg.record.ConsumerEkgActivity
import app.util2.ClickListener
import app.ui.binding2.ButtonPanelBinding2
import device.DeviceType

class KardiaCardLearnAboutActivity : BaseActivity() {
  private lateinit var binding: ButtonPanelBinding2

  private var navController: NavController? = null

  private var isFromSetting = false
  private lateinit var recordingDevice: DeviceType

  /**
   * When isFromSetting is true, the || short-circuits and recordingDevice is not read.
   */
  private val isTriangleFlow: Boolean
    get() = isFromSetting || recordingDevice == DeviceType.TRIANGLE

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // recordingDevice is assigned only when this extra is present.
    if (intent.hasExtra("recording_device")) {
      val deviceName = intent.getStringExtra("recording_device")
      recordingDevice = DeviceType.fromName(deviceName)
    }

    if (intent.hasExtra("IS_FROM_SETTING")) {
      isFromSetting = intent.getBooleanExtra("IS_FROM_SETTING", false)
    }

    binding = ButtonPanelBinding2.inflate(layoutInflater)
    setContentView(binding.root)
    handleEdgeToEdgeContent(binding.root)

    val navHostFragment =
      supportFragmentManager.findFragmentById(ResourceIds.nav_host_fragment) as NavHostFragment?
    navController = navHostFragment?.navController

    val graph: NavGraph? =
      navController?.navInflater?.inflate(NavigationResources.kardia_card_learn_about_graph)
    // The start destination is set before the graph is assigned, because assigning the graph
    // navigates to its start destination.
    graph?.setStartDestination(ResourceIds.learn_about_first_page)
    if (graph != null) {
      navController?.graph = graph
    }

    binding.actionButton.setOnClickListener(object : ClickListener() {
      override fun doClick(view: View) {
        // When opened from settings, this opens ConsumerEkgActivity and sets no result. Otherwise
        // it stores onboarding milestone 2 and the device, then returns RESULT_OK to the caller.
        if (isFromSetting) {
          val connectIntent = Intent(this@KardiaCardLearnAboutActivity, ConsumerEkgActivity::class.java)
          startActivity(connectIntent)
        } else {
          AppPreferencesActivity.setOnboardingMilestone(2)
          AppPreferencesActivity.setDebugEkgDevice(recordingDevice)
          setResult(RESULT_OK)
        }
        finish()
      }
    })

    binding.primaryButton.setOnClickListener(object : ClickListener() {
      override fun doClick(view: View) {
        // RESULT_OK is always returned here. The preference writes are skipped only in the
        // settings flow.
        if (!isFromSetting) {
          AppPreferencesActivity.setOnboardingMilestone(2)
          AppPreferencesActivity.setDebugEkgDevice(recordingDevice)
        }
        setResult(RESULT_OK)
        finish()
      }
    })

    binding.secondaryButton.setOnClickListener { view ->
      navigateOnPrimaryClick(view)
    }

    binding.tertiaryButton.setOnClickListener { view ->
      navigateOnSecondaryClick(view)
    }

    // The Navigation library calls this listener at once for a current destination, so the first
    // page's buttons are laid out as soon as it is registered.
    navController?.addOnDestinationChangedListener { controller, destination, arguments ->
      onDestinationChanged(controller, destination, arguments)
    }
  }

  private fun navigateOnPrimaryClick(view: View) {
    navController?.navigate(ResourceIds.action_from_first_page)
  }

  private fun navigateOnSecondaryClick(view: View) {
    navController?.navigate(ResourceIds.action_from_second_page)
  }

  private fun onDestinationChanged(
    controller: NavController,
    destination: NavDestination,
    arguments: Bundle?,
  ) {
    if (destination.id == ResourceIds.learn_about_first_page) {
      binding.tertiaryButton.visibility = View.GONE
      // In the triangle flow, the action button is hidden and the secondary and primary buttons
      // are shown. Otherwise only the action button is shown, and the primary button stays
      // INVISIBLE so it still takes up its space.
      binding.actionButton.visibility = if (isTriangleFlow) View.GONE else View.VISIBLE
      binding.secondaryButton.visibility = if (isTriangleFlow) View.VISIBLE else View.GONE
      binding.primaryButton.visibility = if (isTriangleFlow) View.VISIBLE else View.INVISIBLE
    } else if (destination.id == ResourceIds.learn_about_second_page) {
      binding.actionButton.visibility = View.VISIBLE
      binding.secondaryButton.visibility = View.GONE
      binding.tertiaryButton.visibility = View.VISIBLE
      binding.primaryButton.visibility = View.INVISIBLE
    } else {
      // Any destination other than the two pages sends a back press.
      onBackPressedDispatcher.onBackPressed()
    }
  }

  companion object
}
