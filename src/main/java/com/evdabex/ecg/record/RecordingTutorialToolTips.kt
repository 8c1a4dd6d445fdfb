/*
 * Walks the user through a fixed four-step tooltip sequence on the recording screen, with each
 * step shown as a Balloon popup placed on a different view of the record fragment's layout. Each
 * show method locks the activity to portrait and marks the tutorial active. It then builds its
 * balloon once and caches it, and rebinds the buttons: yes opens the next step, no opens the
 * previous one, and close (or yes on the last step) ends the tutorial. A milestone number is
 * written to AppPreferencesActivity as each step appears and is set to 4 on finish;
 * onDeviceStateChanged reads it to decide whether to start over at step one. Ending the tutorial
 * swaps in a LeadStateCardFragment, unlocks orientation and refreshes the battery level from the
 * paired card stored in CommonDatabase.
 */
package com.evdabex.ecg.record

import android.content.pm.ActivityInfo
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.R
import com.evdabex.commondatabase.CommonDatabase
import com.evdabex.commondatabase.CommonDatabaseDao
import com.evdabex.telekardia.utils.AppUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.overlay.BalloonOverlayCircle
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect
import device.DeviceType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Drives a four-step tutorial: first step (1), step two (2), battery (3) and card (4). Yes and no
 * move forward and back; close ends it. `context` must be a RecordFragment, because every
 * step casts it and the cast throws for any other fragment.
 */
class RecordingTutorialToolTips(private val context: Fragment) {

    /**
     * One cached balloon per step, built on the first show and reused on later shows; each builder
     * ties its balloon to the fragment's view lifecycle owner.
     */
    private var firstStepToolTip: Balloon? = null
    private var stepTwoToolTip: Balloon? = null
    private var batteryToolTip: Balloon? = null
    private var cardToolTip: Balloon? = null

    /**
     * Height in pixels from the current display metrics; requireContext throws if the fragment is
     * not attached.
     */
    private fun getScreenHeight(): Int {
        return context.requireContext().resources.displayMetrics.heightPixels
    }

    /**
     * Step one of four. Its balloon is centred over the contentContainer view found from the given
     * view's root instead of being anchored with an arrow, and its no button is disabled because
     * there is no earlier step.
     */
    private fun showFirstStep(view: View) {
        val fragment = context as RecordFragment
        fragment.requireActivity().requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        fragment.setTutorialActive(true)

        // Top margin of a tenth of the screen height, converted from pixels
        val inset = AppUtils.convertPixelsToDp(getScreenHeight().toFloat(), fragment.context) * .10f
        val routeIndex = 1
        val routeTotal = 4

        if (firstStepToolTip == null) {
            // Inflated with no parent and handed to the builder as the whole layout; only the
            // first instruction text is set here, from an HTML string rendered in legacy mode.
            val tooltipView = fragment.layoutInflater.inflate(R.layout.kardia_card_tooltip_heart, null)
            tooltipView.findViewById<TextView>(R.id.instructionText1).text =
                HtmlCompat.fromHtml(fragment.getString(R.string.recording_first_tooltip_top_text), HtmlCompat.FROM_HTML_MODE_LEGACY)

            fragment.apply {
                // Side and bottom margins are 16, and the top margin is the inset truncated by
                // toInt, so a converted height of 731.4 gives an inset of 73.14 and a top margin
                // of 73.
                firstStepToolTip = Balloon.Builder(requireContext())
                    .setLayout(tooltipView)
                    .setIsVisibleArrow(false)
                    .setMarginLeft(16)
                    .setMarginRight(16)
                    .setMarginTop(inset.toInt())
                    .setMarginBottom(16)
                    .setWidthRatio(1.0f)
                    .setIsVisibleOverlay(true)
                    .setBackgroundColor(ContextCompat.getColor(fragment.requireContext(), R.color.tooltip_background))
                    .setOverlayColorResource(R.color.tooltip_overlay)
                    .setBalloonAnimation(BalloonAnimation.FADE)
                    .setLifecycleOwner(viewLifecycleOwner)
                    .setDismissWhenClicked(false)
                    .setDismissWhenTouchOutside(false)
                    .setDismissWhenOverlayClicked(false)
                    .setFocusable(false)
                    .build()
            }
        }

        // Listeners are set on every call, not only when the balloon is built, so the lambdas
        // capture the view passed this time and later steps anchor to it.
        firstStepToolTip?.getContentView()?.run {
            findViewById<TextView>(R.id.toolTipProgress).text = fragment.getString(R.string.accessibility_step_instruction, routeIndex, routeTotal)
            findViewById<View>(R.id.userTapContainer).visibility = View.VISIBLE
            findViewById<Button>(R.id.noButton).isEnabled = false
            // Close ends the tutorial from step one: milestone 4 stops onDeviceStateChanged from
            // restarting it, the tutorial flag is cleared, the lead-state card replaces the
            // current card, orientation is released and the battery display is refreshed. Every
            // step's close handler runs this same sequence.
            findViewById<ImageView>(R.id.closeToolTip).setOnClickListener {
                firstStepToolTip?.dismiss()
                AppPreferencesActivity.setKardiaCardTutorialTooltipMilestone(4)
                fragment.setTutorialActive(false)
                fragment.setCardFragment(LeadStateCardFragment())
                fragment.unlockOrientation()
                updateBatteryLevel()
            }
            findViewById<Button>(R.id.yesButton).setOnClickListener {
                firstStepToolTip?.dismiss()
                showStepTwoToolTip(view)
            }
        }

        // Written before the show call, so the milestone becomes 2 even when the balloon is
        // already on screen and is not shown again.
        AppPreferencesActivity.setKardiaCardTutorialTooltipMilestone(2)

        // The isShowing check keeps a repeated call, such as a second device-state change, from
        // showing the same balloon twice.
        firstStepToolTip?.apply {
            if (!isShowing) {
                showAtCenter(view.rootView.findViewById(R.id.contentContainer))
            }
        }
    }

    /**
     * Reads paired devices on the IO dispatcher and switches to Main before calling
     * setBatteryLevel. Only the first device whose type is CARD counts: a non-null
     * lastKnownBattery is passed as it is, a null one leaves the level untouched, and no card at
     * all sets -1.
     */
    private fun updateBatteryLevel() {
        (context as RecordFragment).lifecycleScope.launch(Dispatchers.IO) {
            val devices = getDaoFrom()
                .pairedDevices
                .filter { it.recordingDeviceType == DeviceType.CARD }

            withContext(Dispatchers.Main) {
                if (devices.isNotEmpty()) {
                    val battery = devices.first().lastKnownBattery
                    if (battery != null) {
                        (context as RecordFragment).setBatteryLevel(battery)
                    }
                } else {
                    (context as RecordFragment).setBatteryLevel(-1)
                }
            }
        }
    }

    /**
     * Step three of four, anchored below progressIndicator with a circular overlay; no goes back
     * to step two and yes moves forward to the card step.
     */
    private fun showBatteryLevelToolTip(view: View) {
        val fragment = context as RecordFragment
        fragment.requireActivity().requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        fragment.setTutorialActive(true)
        val routeIndex = 3
        val routeTotal = 4

        if (batteryToolTip == null) {
            batteryToolTip = Balloon.Builder(fragment.requireContext())
                .setLayout(R.layout.fragment_battery_tooltip)
                .setArrowSizeResource(R.dimen.tooltip_arrow_size)
                .setArrowOrientation(ArrowOrientation.TOP)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(.5f)
                .setCornerRadiusResource(R.dimen.tooltip_radius)
                .setMarginLeft(16)
                .setMarginRight(16)
                .setMarginTop(30)
                .setMarginBottom(16)
                .setWidthRatio(1.0f)
                .setWidth(Int.MIN_VALUE)
                .setBackgroundColor(ContextCompat.getColor(fragment.requireContext(), R.color.tooltip_background))
                .setIsVisibleOverlay(true)
                .setOverlayShape(BalloonOverlayCircle(R.dimen.battery_overlay_radius))
                .setOverlayColorResource(R.color.tooltip_overlay)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner((fragment).viewLifecycleOwner)
                .setDismissWhenClicked(false)
                .setDismissWhenTouchOutside(false)
                .setDismissWhenOverlayClicked(false)
                .setFocusable(false)
                .build()
        }

        batteryToolTip?.getContentView()?.run {
            findViewById<TextView>(R.id.title).text = fragment.getString(R.string.battery_tooltip_title)
            findViewById<TextView>(R.id.instructionText1).text = fragment.getString(R.string.battery_tooltip_message)
            findViewById<TextView>(R.id.toolTipProgress).text = fragment.getString(R.string.accessibility_step_instruction, routeIndex, routeTotal)

            // The statsContainer inside the balloon content is made visible on every show of this
            // step.
            findViewById<View>(R.id.statsContainer).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.closeToolTip).setOnClickListener {
                batteryToolTip?.dismiss()
                AppPreferencesActivity.setKardiaCardTutorialTooltipMilestone(4)
                fragment.setTutorialActive(false)
                fragment.setCardFragment(LeadStateCardFragment())
                fragment.unlockOrientation()
                updateBatteryLevel()
            }
            findViewById<Button>(R.id.noButton).apply {
                isEnabled = true
                setOnClickListener {
                    batteryToolTip?.dismiss()
                    showStepTwoToolTip(view)
                }
            }

            findViewById<Button>(R.id.yesButton).setOnClickListener {
                batteryToolTip?.dismiss()
                showCardTipStep(view)
            }
        }

        // The milestone for this step is 0, written before the balloon is shown.
        AppPreferencesActivity.setKardiaCardTutorialTooltipMilestone(0)
        batteryToolTip?.apply {
            if (isShowing) {
                return@apply
            }

            // The show waits for the card's battery to be read: the block runs while the fragment
            // lifecycle is at least CREATED and is cancelled when it falls below, so the balloon
            // appears only after the database query returns.
            fragment.lifecycleScope.launch {
                fragment.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    withContext(Dispatchers.IO) {
                        val devices = getDaoFrom()
                            .pairedDevices
                            .filter { it.recordingDeviceType == DeviceType.CARD }

                        // Posted through the activity, so if the fragment has no activity by then,
                        // neither the battery value nor the balloon is shown.
                        fragment.activity?.runOnUiThread {
                            if (devices.isNotEmpty()) {
                                val battery = devices.first().lastKnownBattery
                                if (battery != null) {
                                    // During the tutorial an empty reading is never displayed: a
                                    // stored 0 or -5 becomes 100, no card becomes 100, and a
                                    // stored 57 stays 57. A null reading leaves the level as it
                                    // was, while the balloon is still shown.
                                    if (battery <= 0) {
                                        fragment.setBatteryLevel(100)
                                    } else {
                                        fragment.setBatteryLevel(battery)
                                    }
                                }
                            } else {
                                fragment.setBatteryLevel(100)
                            }

                            val viewById = view.rootView.findViewById<View>(R.id.progressIndicator)
                            showAsDropDown(viewById)
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the DAO on each call from the database instance obtained with the application
     * context, so it does not depend on the fragment being attached.
     */
    private fun getDaoFrom(): CommonDatabaseDao =
        CommonDatabase
            .getInstance(AliveECGApp.getAppContext())
            .commonDatabaseDao

    /**
     * Final step, anchored below contingencyIconHolder with a rounded-rectangle overlay; no
     * returns to the battery step and yes finishes the tutorial.
     */
    private fun showCardTipStep(view: View) {
        val fragment = context as RecordFragment
        fragment.requireActivity().requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        fragment.setTutorialActive(true)

        val routeTotal = 4
        val viewFlipperIndex = 4
        if (cardToolTip == null) {
            cardToolTip =
                Balloon.Builder(fragment.requireContext())
                    .setLayout(R.layout.fragment_card_tooltip)
                    .setArrowSizeResource(R.dimen.tooltip_arrow_size)
                    .setArrowOrientation(ArrowOrientation.TOP)
                    .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                    .setArrowPosition(.5f)
                    .setCornerRadiusResource(R.dimen.tooltip_radius)
                    .setMarginLeft(16)
                    .setMarginRight(16)
                    .setMarginTop(30)
                    .setMarginBottom(16)
                    .setWidthRatio(1.0f)
                    .setWidth(Int.MIN_VALUE)
                    .setBackgroundColor(ContextCompat.getColor(fragment.requireContext(), R.color.tooltip_background))
                    .setIsVisibleOverlay(true)
                    .setOverlayShape(BalloonOverlayRoundRect(5f, 5f))
                    .setOverlayColorResource(R.color.tooltip_overlay)
                    .setBalloonAnimation(BalloonAnimation.FADE)
                    .setLifecycleOwner((fragment).viewLifecycleOwner)
                    .setDismissWhenClicked(false)
                    .setDismissWhenTouchOutside(false)
                    .setDismissWhenOverlayClicked(false)
                    .setFocusable(false)
                    .build()
        }
        cardToolTip?.getContentView()?.run {
            findViewById<TextView>(R.id.title).text = fragment.getString(R.string.card_tooltip_title)
            findViewById<TextView>(R.id.instructionText1).text = fragment.getString(R.string.card_tooltip_message)
            // The progress text reads step 4 of 4, with the index taken from viewFlipperIndex.
            findViewById<TextView>(R.id.toolTipProgress).text = fragment.getString(R.string.accessibility_step_instruction, viewFlipperIndex, routeTotal)

            val noButton = findViewById<Button>(R.id.noButton)
            noButton.isEnabled = true
            noButton.setOnClickListener {
                cardToolTip?.dismiss()
                showBatteryLevelToolTip(view)
            }
            // Milestone 1 is written inside the content-view block, so it is recorded only when
            // the balloon has a content view.
            AppPreferencesActivity.setKardiaCardTutorialTooltipMilestone(1)

            findViewById<View>(R.id.iconContainer).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.closeToolTip).setOnClickListener {
                cardToolTip?.dismiss()
                AppPreferencesActivity.setKardiaCardTutorialTooltipMilestone(4)
                fragment.setTutorialActive(false)
                fragment.setCardFragment(LeadStateCardFragment())
                fragment.unlockOrientation()
                updateBatteryLevel()
            }

            findViewById<MaterialButton>(R.id.yesButton).also { yesBtn ->
                yesBtn.setIconResource(R.drawable.card_tooltip_button_icon)
                // Yes on the last step runs the same finishing sequence as close, including
                // setting milestone 4.
                yesBtn.setOnClickListener {
                    cardToolTip?.dismiss()
                    AppPreferencesActivity.setKardiaCardTutorialTooltipMilestone(4)

                    fragment.setTutorialActive(false)
                    fragment.setCardFragment((LeadStateCardFragment()))
                    fragment.unlockOrientation()
                    updateBatteryLevel()
                }
            }
        }

        cardToolTip?.apply {
            if (isShowing) {
                return@apply
            }
            showAsDropDown(view.rootView.findViewById(R.id.contingencyIconHolder))
        }
    }

    /**
     * Step two, anchored below testStatsCompositeHeartRate with a circular overlay; it also makes
     * the card visible before the balloon appears.
     */
    private fun showStepTwoToolTip(view: View) {
        val fragment = context as RecordFragment
        fragment.requireActivity().requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        fragment.setTutorialActive(true)
        fragment.setCardVisible(true)
        val routeTotal = 4
        if (stepTwoToolTip == null) {
            stepTwoToolTip = Balloon.Builder(fragment.requireContext())
                .setLayout(R.layout.step_two_tootip)
                .setArrowSizeResource(R.dimen.tooltip_radius)
                .setArrowOrientation(ArrowOrientation.TOP)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(.5f)
                .setCornerRadiusResource(R.dimen.tooltip_radius)
                .setMarginLeft(16)
                .setMarginRight(16)
                .setMarginTop(16)
                .setMarginBottom(4)
                .setWidthRatio(1.0f)
                .setWidth(Int.MIN_VALUE)
                .setBackgroundColor(ContextCompat.getColor(fragment.requireContext(), R.color.tooltip_background))
                .setIsVisibleOverlay(true)
                .setOverlayShape(BalloonOverlayCircle(R.dimen.step_two_overlay_radius))
                .setOverlayColorResource(R.color.tooltip_overlay)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner((fragment).viewLifecycleOwner)
                .setDismissWhenClicked(false)
                .setDismissWhenTouchOutside(false)
                .setDismissWhenOverlayClicked(false)
                .setFocusable(false)
                .build()
        }

        stepTwoToolTip?.getContentView()

        stepTwoToolTip?.getContentView()?.run {

            val routeIndex = 2
            findViewById<TextView>(R.id.toolTipProgress).text = fragment.getString(R.string.accessibility_step_instruction, routeIndex, routeTotal)
            // Despite its name this is a linear progress bar; with max 4 and progress 2 it shows
            // half filled.
            val toolTipViewFlipper = findViewById<LinearProgressIndicator>(R.id.viewFlipper)
            toolTipViewFlipper.max = routeTotal
            toolTipViewFlipper.progress = routeIndex

            with(findViewById<Button>(R.id.noButton)) {
                isEnabled = true
                setOnClickListener {
                    stepTwoToolTip?.dismiss()
                    // Going back builds nothing new: showFirstStep reuses its cached balloon,
                    // rebinds its listeners and writes milestone 2 again.
                    showFirstStep(view)
                }
            }

            findViewById<ImageView>(R.id.closeToolTip).setOnClickListener {
                stepTwoToolTip?.dismiss()
                AppPreferencesActivity.setKardiaCardTutorialTooltipMilestone(4)
                fragment.setTutorialActive(false)
                fragment.setCardFragment(LeadStateCardFragment())
                fragment.unlockOrientation()
                updateBatteryLevel()
            }

            findViewById<Button>(R.id.yesButton).setOnClickListener {
                stepTwoToolTip?.dismiss()
                showBatteryLevelToolTip(view)
            }
        }

        // Milestone 3 marks step two; it is written whether or not the balloon is already visible.
        AppPreferencesActivity.setKardiaCardTutorialTooltipMilestone(3)
        stepTwoToolTip?.apply {
            if (isShowing) {
                return@apply
            }
            showAsDropDown(view.rootView.findViewById(R.id.testStatsCompositeHeartRate))
        }
    }

    /**
     * Hides only the step-two balloon; the other balloons, the milestone, the tutorial flag and
     * the orientation lock are left as they are.
     */
    fun dismissStepTwoToolTip() {
        stepTwoToolTip?.dismiss()
    }

    /**
     * Entry point: restarts at step one whenever a card device is reported and the stored
     * milestone is anything but 4, so an interrupted tutorial begins again from the start instead
     * of at the step it stopped on. Other device types are ignored.
     */
    fun onDeviceStateChanged(view: View, device: DeviceType) {
        val activeToolTip = AppPreferencesActivity.getKardiaCardTutorialTooltipMilestone()
        if (device == DeviceType.CARD && activeToolTip != 4) {
            showFirstStep(view)
        }
    }
}
