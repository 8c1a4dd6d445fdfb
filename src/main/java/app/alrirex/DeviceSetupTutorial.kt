package app.alrirex

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import app.ui.balloon.ArrowPosition
import app.ui.balloon.Tooltips
import com.evdabex.aliveecg.DrawableIds
import logging.Logger2
import timer.EkgTimerContent

/**
 * Device Setup Tutorial.
 */
class DeviceSetupTutorial {

    /**
     * Builds a tooltip only for the four steps matched below; any other ScaleDevice value creates
     * the builder and shows nothing.
     */
    fun show(context: Context, lifecycleOwner: LifecycleOwner, type: Tooltips.Tour.ScaleDevice, anchorView: View) {
        val builder = Tooltips.TooltipBuilder(context, type).d(lifecycleOwner)

        // Each branch hands x the FirstRunStepListeners entry and w the DeviceStepListeners entry
        // for the same step as the branch.
        when (type) {
            Tooltips.Tour.ScaleDevice.PLACE_DEVICE -> {
                builder.q(ArrowPosition.TOP)
                    .x(TutorialStepListeners.FirstRunStepListeners.listenerForStep(Tooltips.Tour.ScaleDevice.PLACE_DEVICE))
                    .w(TutorialStepListeners.DeviceStepListeners.listenerForStep(Tooltips.Tour.ScaleDevice.PLACE_DEVICE))
                    .s(DrawableIds.placeDevice)
                    .y(false)
                    .v({ onCloseClicked(anchorView) }, null)
                    .A(anchorView, 2, Tooltips.TooltipBuilder.TourKind.DeviceSetup)
            }
            Tooltips.Tour.ScaleDevice.PLACE_FINGER -> {
                builder.q(ArrowPosition.TOP)
                    .x(TutorialStepListeners.FirstRunStepListeners.listenerForStep(Tooltips.Tour.ScaleDevice.PLACE_FINGER))
                    .w(TutorialStepListeners.DeviceStepListeners.listenerForStep(Tooltips.Tour.ScaleDevice.PLACE_FINGER))
                    .s(DrawableIds.placeFinger)
                    .y(false)
                    .v({ onCloseClicked(anchorView) }, null)
                    .A(anchorView, 2, Tooltips.TooltipBuilder.TourKind.DeviceSetup)
            }
            // This step takes EkgTimerContent through r instead of an image through s.
            Tooltips.Tour.ScaleDevice.RECORD_EKG_TIMER -> {
                builder.q(ArrowPosition.TOP)
                    .x(TutorialStepListeners.FirstRunStepListeners.listenerForStep(Tooltips.Tour.ScaleDevice.RECORD_EKG_TIMER))
                    .w(TutorialStepListeners.DeviceStepListeners.listenerForStep(Tooltips.Tour.ScaleDevice.RECORD_EKG_TIMER))
                    .r(EkgTimerContent)
                    .v({ onCloseClicked(anchorView) }, null)
                    .A(anchorView, 2, Tooltips.TooltipBuilder.TourKind.DeviceSetup)
            }
            // No image here, unlike the two placement steps.
            Tooltips.Tour.ScaleDevice.CONNECT_ANOTHER_DEVICE -> {
                builder.q(ArrowPosition.TOP)
                    .x(TutorialStepListeners.FirstRunStepListeners.listenerForStep(Tooltips.Tour.ScaleDevice.CONNECT_ANOTHER_DEVICE))
                    .w(TutorialStepListeners.DeviceStepListeners.listenerForStep(Tooltips.Tour.ScaleDevice.CONNECT_ANOTHER_DEVICE))
                    .v( { onCloseClicked(anchorView) }, null)
                    .A(anchorView, 2, Tooltips.TooltipBuilder.TourKind.DeviceSetup)
            }
            else -> {}
        }
    }

    /**
     * Orientation is unlocked only when a record fragment is found from the view; the tutorial is
     * suppressed either way.
     */
    private fun onCloseClicked(v: View) {
        Logger2.log("KM1L on closed clicked")
        val helper = TutorialStepListeners.TutorialHelper
        val rec = helper.findRecordFragment(v)
        rec?.unlockOrientation()
        helper.suppressTutorial()
    }

}
