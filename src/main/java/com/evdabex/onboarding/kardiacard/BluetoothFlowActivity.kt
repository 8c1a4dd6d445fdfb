/*
 * Hosts the KardiaCard Bluetooth onboarding navigation flow, choosing its start step from a saved
 * milestone and showing or hiding the back button for the current step. onCreate sets the content
 * view before finding the nav controller. It copies the is_code_redeemed extra into the shared
 * view model before the graph, and with it the fragments, is set up, and it sets the graph before
 * attaching the destination listener. Back from the first step and close both leave the flow, and
 * scanning in the view model stops whenever the activity stops.
 */
package com.evdabex.onboarding.kardiacard

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import analytics.ViewUtils
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.NavigationResources
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.ecg.record.ConsumerEkgActivity
import com.evdabex.onboarding.EkgDeviceOnboardingActivity
import app.ui.binding2.BluetoothFlowBinding
import app.util2.ClickListener

/**
 * Hosts the KardiaCard Bluetooth onboarding navigation flow.
 */
class BluetoothFlowActivity : BaseActivity() {
    companion object;

    private lateinit var binding: BluetoothFlowBinding
    /**
     * The flow's fragments get this same instance through activityViewModels, so values set here
     * are visible to them.
     */
    private val viewModel: BluetoothFlowViewModel by viewModels()

    private fun restoreRedeemedState() {
        // whether a code was redeemed is passed in by the launching intent
        viewModel.scanningState.value = intent.getBooleanExtra("is_code_redeemed", false)
    }


    private fun onDestinationChanged(destination: NavDestination) {
        // Destinations not listed leave the header as it was.
        when (destination.id) {
            ResourceIds.milestoneOneFragment -> updateHeader(HeaderOption.BOTH)
            ResourceIds.milestoneTwoFragment -> updateHeader(HeaderOption.BOTH)
            ResourceIds.milestoneThreeFragment -> updateHeader(HeaderOption.CLOSE)
        }
    }

    // If user has completed any piece of onboarding, we should bring them to the
    // page they reached in the process
    private fun setStartDestination(navController: NavController) {
        val navGraph =
            navController.navInflater.inflate(NavigationResources.bluetoothFlow)
        // No saved progress (-1) and milestone 1 both start at the first step, 2 and 3 start at
        // later steps, and 4 skips the flow entirely.
        when (AppPreferencesActivity.getKardiaCardBluetoothOnboardingMilestone()) {
            -1 -> {
                navGraph.setStartDestination(ResourceIds.milestoneOneFragment)
                navController.graph = navGraph
            }

            1 -> {
                navGraph.setStartDestination(ResourceIds.milestoneOneFragment)
                navController.graph = navGraph
            }

            2 -> {
                navGraph.setStartDestination(ResourceIds.milestoneTwoFragment)
                navController.graph = navGraph
            }

            3 -> {
                navGraph.setStartDestination(ResourceIds.milestoneThreeFragment)
                navController.graph = navGraph
            }

            4 -> {
                // No graph is set on this path because the activity finishes and hands off to the
                // recording screen.
                startActivity(Intent(this@BluetoothFlowActivity, ConsumerEkgActivity::class.java))
                finish()
            }
        }
    }

    private enum class HeaderOption {
        BOTH, CLOSE
    }

    /**
     * The close button stays visible with both options; only the back button changes.
     */
    private fun updateHeader(updateHeaderOption: HeaderOption) {
        when (updateHeaderOption) {
            HeaderOption.BOTH -> {
                ViewUtils.setViewVisible(binding.backBtn, true)
                ViewUtils.setViewVisible(binding.closeIv, true)
            }
            HeaderOption.CLOSE -> {
                ViewUtils.setViewVisible(binding.backBtn, false)
                ViewUtils.setViewVisible(binding.closeIv, true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BluetoothFlowBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)
        restoreRedeemedState()


        val navController = findNavController(ResourceIds.navHostFragment)

        setStartDestination(navController)
        // Attached after the graph is set; NavController calls a newly added listener at once for
        // the current destination, so the header matches the start step immediately.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            onDestinationChanged(destination)
        }

        binding.backBtn.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                val currentDestination = navController.currentDestination
                if (currentDestination != null && currentDestination.id == ResourceIds.milestoneOneFragment) {
                    // going back from the first step returns to device onboarding
                    startActivity(Intent(this@BluetoothFlowActivity, EkgDeviceOnboardingActivity::class.java))
                    finish()
                } else {
                    // Any other step goes back through the actionBack navigation action instead of
                    // popping the back stack.
                    navController.navigate(ResourceIds.actionBack)
                }
            }
        })
        binding.closeIv.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                finish()
            }
        })
    }

    override fun onStop() {
        // Scanning stops whenever the activity leaves the foreground, before the superclass
        // handles onStop.
        viewModel.stopScanning()
        super.onStop()
    }



}
