/*
 * Runs a four-page tour inside a navigation host, with a shared bottom bar of four page dots and
 * back, next and close buttons. onCreate inflates the binding, records a launch time and count,
 * and wires the buttons to navigation actions. It may also mark the help tutorial as seen. onStart
 * registers a destination listener that turns each destination into a dot index for
 * updatePageIndicator and a button mode for updateButtons, and onStop removes it. The bar
 * therefore follows navigation only between start and stop, and the binding must exist before
 * either helper runs.
 */
package com.evdabex.aliveecg.kardiav2.ui.learnmore

import android.os.Bundle
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.ui.binding2.ActivityTourBinding
import analytics.AnalyticsTracker
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.BaseActivity
import app.attrs.DrawableIds
import com.evdabex.aliveecg.StringResources
import app.attrs.ViewIds
import com.evdabex.telecommunication.ColorIds
class TourActivity : BaseActivity() {

    /**
     * The [NavController] that manages the various screen content views.
     */
    private var navController: NavController? = null

    /**
     * Keeps the exact listener instance added in onStart so that onStop can remove that same
     * object.
     */
    private var destinationListener: NavController.OnDestinationChangedListener? = null

    /**
     * Assigned in onCreate before anything reads it; both helpers and the listener depend on it,
     * and reading it earlier throws.
     */
    private lateinit var binding: ActivityTourBinding

    /**
     * Updates the page indicator to the current screen number.
     *
     * @param pageNumber the screen number.
     */
    private fun updatePageIndicator(pageNumber: Int) {
        // One-based page number that sets exactly one active dot, so page 3 gives dot3 active and
        // dots 1, 2 and 4 inactive; values outside 1..4 leave the dots as they were.
        when (pageNumber) {
            1 -> {
                binding.navBar.dot1.setBackgroundResource(DrawableIds.pageDotActive)
                binding.navBar.dot2.setBackgroundResource(DrawableIds.pageDotInactive)
                binding.navBar.dot3.setBackgroundResource(DrawableIds.pageDotInactive)
                binding.navBar.dot4.setBackgroundResource(DrawableIds.pageDotInactive)
            }

            2 -> {
                binding.navBar.dot1.setBackgroundResource(DrawableIds.pageDotInactive)
                binding.navBar.dot2.setBackgroundResource(DrawableIds.pageDotActive)
                binding.navBar.dot3.setBackgroundResource(DrawableIds.pageDotInactive)
                binding.navBar.dot4.setBackgroundResource(DrawableIds.pageDotInactive)
            }

            3 -> {
                binding.navBar.dot1.setBackgroundResource(DrawableIds.pageDotInactive)
                binding.navBar.dot2.setBackgroundResource(DrawableIds.pageDotInactive)
                binding.navBar.dot3.setBackgroundResource(DrawableIds.pageDotActive)
                binding.navBar.dot4.setBackgroundResource(DrawableIds.pageDotInactive)
            }

            4 -> {
                binding.navBar.dot1.setBackgroundResource(DrawableIds.pageDotInactive)
                binding.navBar.dot2.setBackgroundResource(DrawableIds.pageDotInactive)
                binding.navBar.dot3.setBackgroundResource(DrawableIds.pageDotInactive)
                binding.navBar.dot4.setBackgroundResource(DrawableIds.pageDotActive)
            }

            else -> {}
        }
    }

    /**
     * Sets up the navigation buttons: 0 for the first page, 1 for a middle page,
     * 2 for the last page; any other value hides all buttons.
     */
    private fun updateButtons(pageNumber: Int) {
        // The argument is a button mode, not the page number: onStart passes 0 for page 1, 1 for
        // pages 2 and 3, and 2 for page 4.
        when (pageNumber) {
            0 -> {
                // On the first page back is disabled and drawn in the disabled colour, because
                // there is no earlier page.
                binding.navBar.backButton.isEnabled = false
                binding.navBar.backButton.setTextColor(getColor(ColorIds.tourButtonTextDisabled))
                binding.navBar.backButton.text = getString(StringResources.tourBackLabel)
                binding.navBar.nextButton.apply { text = getString(StringResources.tourNextLabel) }
                binding.navBar.nextButton.visibility = View.VISIBLE
                binding.navBar.closeButton.visibility = View.GONE
            }

            1 -> {
                binding.navBar.backButton.isEnabled = true
                binding.navBar.backButton.setTextColor(getColor(ColorIds.tourButtonText))
                binding.navBar.backButton.text = getString(StringResources.tourBackLabel)
                binding.navBar.nextButton.apply { text = getString(StringResources.tourNextLabel) }
                binding.navBar.nextButton.visibility = View.VISIBLE
                binding.navBar.closeButton.visibility = View.GONE
            }

            // The last page swaps next for close; no text colour is set here, so back keeps the
            // colour from the previous mode.
            2 -> {
                binding.navBar.backButton.isEnabled = true
                binding.navBar.backButton.text = getString(StringResources.tourBackLabel)
                binding.navBar.nextButton.apply { text = getString(StringResources.tourNextLabel) }
                binding.navBar.nextButton.visibility = View.GONE
                binding.navBar.closeButton.visibility = View.VISIBLE
            }

            else -> {
                // Any mode other than 0, 1 or 2 hides all three buttons.
                binding.navBar.backButton.visibility = View.GONE
                binding.navBar.nextButton.visibility = View.GONE
                binding.navBar.closeButton.visibility = View.GONE
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityTourBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)

        // Overwrites the stored start time with the current epoch milliseconds on every onCreate,
        // recreation included, and the following call bumps the launch counter each time as well.
        AppPreferencesActivity.setAppLongSetting(
            "start time tour",
            System.currentTimeMillis()
        )
        AppPreferencesActivity.incrementTourScreenLaunch()

        // The nullable cast yields null when no fragment has this id, which leaves navController
        // null.
        val host = supportFragmentManager
            .findFragmentById(ViewIds.tourNavHostFragment) as NavHostFragment?
        navController = host?.navController

        // Next and back only ask the controller to move; the dots and buttons change later, when
        // the destination listener fires.
        binding.navBar.nextButton.setOnClickListener {
            navController?.navigate(ViewIds.actionNextPage)
        }
        binding.navBar.backButton.setOnClickListener {
            navController?.navigate(ViewIds.actionPreviousPage)
        }
        // Closing from the bar logs the same exit label as the page 4 close icon, then ends the
        // activity.
        binding.navBar.closeButton.setOnClickListener {
            AnalyticsTracker.trackTourExited(AnalyticsTracker.profileSettingsLabel)
            finish()
        }

        // With no extras the value is null and is treated like false. A launch with
        // from_welcome_tour=true skips this marking, so only reaching page 4 records the tutorial
        // as seen.
        val isFromWelcome = intent.extras?.getBoolean("from_welcome_tour", false)
        if (isFromWelcome == null || !isFromWelcome) {
            AppPreferencesActivity.setSeenHelpTutorial(AliveECGApp.getAppContext(), true)
        }
    }

    override fun onStart() {
        super.onStart()
        // NavController also calls a newly added listener at once for the current destination, so
        // the bar is refreshed on every onStart and not just on page changes.
        navController?.addOnDestinationChangedListener(NavController.OnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {
                ViewIds.tourPage1 -> {
                    updatePageIndicator(1)
                    updateButtons(0)
                }

                ViewIds.tourPage2 -> {
                    updatePageIndicator(2)
                    updateButtons(1)
                }

                ViewIds.tourPage3 -> {
                    updatePageIndicator(3)
                    updateButtons(1)
                }

                ViewIds.tourPage4 -> {
                    updatePageIndicator(4)
                    updateButtons(2)
                    // Reaching the last page marks the tutorial as seen whatever way the tour was
                    // launched.
                    AppPreferencesActivity.setSeenHelpTutorial(AliveECGApp.getAppContext(), true)
                }

                else -> super.onBackPressed()
            }

        }.also { destinationListener = it })
    }

    /**
     * Removes the listener before stopping, and clears the field so the next onStart adds a fresh
     * one.
     */
    override fun onStop() {
        destinationListener?.let { navController?.removeOnDestinationChangedListener(it) }
        destinationListener = null
        super.onStop()
    }

    companion object
}
