/*
 * Shows one tooltip of the device-setup tour for the requested DeviceStep, anchored to a given
 * view. show builds a BasicTourNavigation.TooltipBuilder and, for each step, sets the arrow, a
 * picture or timer content, the two step listeners from TutorialStepListeners and a close handler,
 * then shows it as a DeviceSetup tour. Closing any of these tooltips runs onCloseClicked, which
 * unlocks orientation on the record fragment found from the anchor view and then suppresses the
 * tutorial.
 */
package app.alrirex

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import app.ui.balloon.ArrowPosition
import app.attrs.DrawableIds
import logging.Logger2
import timer.EkgTimerContent

/**
 * Device Setup Tutorial.
 */
class DeviceSetupTutorial {

    /**
     * The builder gets the lifecycle owner before the step is checked, so every branch shares that
     * setup. A DeviceStep without its own branch falls to else, and show is never called on the
     * builder.
     */
    fun show(context: Context, lifecycleOwner: LifecycleOwner, type: BasicTourNavigation.Positive.DeviceStep, anchorView: View) {
        val builder = BasicTourNavigation.TooltipBuilder(context, type).lifecycleOwner(lifecycleOwner)

        // Each branch hands primaryListener the FirstRunStepListeners entry and secondaryListener the DeviceStepListeners entry
        // for the same step as the branch.
        when (type) {
            BasicTourNavigation.Positive.DeviceStep.PLACE_DEVICE -> {
                builder.arrowPosition(ArrowPosition.TOP)
                    .primaryListener(TutorialStepListeners.FirstRunStepListeners.listenerForStep(BasicTourNavigation.Positive.DeviceStep.PLACE_DEVICE))
                    .secondaryListener(TutorialStepListeners.DeviceStepListeners.listenerForStep(BasicTourNavigation.Positive.DeviceStep.PLACE_DEVICE))
                    .image(DrawableIds.placeDevice)
                    .showArrow(false)
                    .closeListener { onCloseClicked(anchorView) }
                    .show(anchorView, 2, BasicTourNavigation.TooltipBuilder.TourKind.DeviceSetup)
            }
            BasicTourNavigation.Positive.DeviceStep.PLACE_FINGER -> {
                builder.arrowPosition(ArrowPosition.TOP)
                    .primaryListener(TutorialStepListeners.FirstRunStepListeners.listenerForStep(BasicTourNavigation.Positive.DeviceStep.PLACE_FINGER))
                    .secondaryListener(TutorialStepListeners.DeviceStepListeners.listenerForStep(BasicTourNavigation.Positive.DeviceStep.PLACE_FINGER))
                    .image(DrawableIds.placeFinger)
                    .showArrow(false)
                    .closeListener { onCloseClicked(anchorView) }
                    .show(anchorView, 2, BasicTourNavigation.TooltipBuilder.TourKind.DeviceSetup)
            }
            // This step takes EkgTimerContent through content instead of an image.
            BasicTourNavigation.Positive.DeviceStep.RECORD_EKG_TIMER -> {
                builder.arrowPosition(ArrowPosition.TOP)
                    .primaryListener(TutorialStepListeners.FirstRunStepListeners.listenerForStep(BasicTourNavigation.Positive.DeviceStep.RECORD_EKG_TIMER))
                    .secondaryListener(TutorialStepListeners.DeviceStepListeners.listenerForStep(BasicTourNavigation.Positive.DeviceStep.RECORD_EKG_TIMER))
                    .content(EkgTimerContent)
                    .closeListener { onCloseClicked(anchorView) }
                    .show(anchorView, 2, BasicTourNavigation.TooltipBuilder.TourKind.DeviceSetup)
            }
            // This step sets no image or content and does not call showArrow(false), so it keeps
            // the builder's own arrow setting. RECORD_EKG_TIMER also leaves showArrow untouched.
            BasicTourNavigation.Positive.DeviceStep.CONNECT_ANOTHER_DEVICE -> {
                builder.arrowPosition(ArrowPosition.TOP)
                    .primaryListener(TutorialStepListeners.FirstRunStepListeners.listenerForStep(BasicTourNavigation.Positive.DeviceStep.CONNECT_ANOTHER_DEVICE))
                    .secondaryListener(TutorialStepListeners.DeviceStepListeners.listenerForStep(BasicTourNavigation.Positive.DeviceStep.CONNECT_ANOTHER_DEVICE))
                    .closeListener { onCloseClicked(anchorView) }
                    .show(anchorView, 2, BasicTourNavigation.TooltipBuilder.TourKind.DeviceSetup)
            }
            else -> {}
        }
    }

    /**
     * Runs when any step is closed, and ends the tour instead of moving to another step.
     */
    private fun onCloseClicked(v: View) {
        Logger2.log("KM1L on closed clicked")
        val helper = TutorialStepListeners.TutorialHelper
        // with(helper) brings the helper's findRecordFragment extension into scope for the anchor
        // view. If it yields null, no orientation is unlocked.
        val rec = with(helper) { v.findRecordFragment() }
        rec?.unlockOrientation()
        // Runs even when no record fragment was found, so the tutorial is suppressed either way.
        helper.suppressTutorial()
    }

}
