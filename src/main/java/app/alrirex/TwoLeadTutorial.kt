/*
 * Shows one tooltip of the two-lead tour for the requested TwoLeadStep, anchored to a given view.
 * Every branch wires SingleLeadStepListeners as primary and TwoLeadStepListeners as secondary, so
 * the primary action moves through the tour one way and the secondary moves the other way. Closing
 * a tooltip logs, unlocks orientation on the RecordFragment found from the anchor and stores the
 * tutorial as shown. That is the same effect as the primary action on CONNECT_ANOTHER_DEVICE.
 */
package app.alrirex

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import app.ui.balloon.ArrowPosition
import app.attrs.DrawableIds
import logging.Logger2

/**
 * Two Lead Step Tutorial.
 */
class TwoLeadTutorial {

    /**
     * The builder gets the lifecycle owner once, before branching. A step without its own branch
     * falls to else, and nothing is shown.
     */
    fun show(context: Context, lifecycleOwner: LifecycleOwner, type: BasicTourNavigation.Positive.TwoLeadStep, anchorView: View) {
        val builder = BasicTourNavigation.TooltipBuilder(context, type).lifecycleOwner(lifecycleOwner)

        // CONNECT_ANOTHER_DEVICE and RECORD_TWO_TYPES_EKG, the two ends of the walk, carry no
        // image; the three middle steps pass one through image.
        when (type) {
            // Here primaryListener ends the tour, because the single-lead walk stops at this step.
            // secondaryListener shows PLACE_TWO_FINGERS_SINGLE_LEAD.
            BasicTourNavigation.Positive.TwoLeadStep.CONNECT_ANOTHER_DEVICE -> {
                builder.arrowPosition(ArrowPosition.TOP)
                    .primaryListener(StepListeners.SingleLeadStepListeners.listenerFor(BasicTourNavigation.Positive.TwoLeadStep.CONNECT_ANOTHER_DEVICE))
                    .secondaryListener(StepListeners.TwoLeadStepListeners.listenerFor(BasicTourNavigation.Positive.TwoLeadStep.CONNECT_ANOTHER_DEVICE))
                    .closeListener { onCloseClicked(anchorView) }
                    .show(anchorView, 2, BasicTourNavigation.TooltipBuilder.TourKind.TwoLead)
            }
            // Through primaryListener this step leads to PLACE_BOTTOM_ELECTRODE, through secondaryListener to
            // RECORD_TWO_TYPES_EKG.
            BasicTourNavigation.Positive.TwoLeadStep.PLACE_THUMBS_ON_ELECTRODES -> {
                builder.arrowPosition(ArrowPosition.TOP)
                    .primaryListener(StepListeners.SingleLeadStepListeners.listenerFor(BasicTourNavigation.Positive.TwoLeadStep.PLACE_THUMBS_ON_ELECTRODES))
                    .secondaryListener(StepListeners.TwoLeadStepListeners.listenerFor(BasicTourNavigation.Positive.TwoLeadStep.PLACE_THUMBS_ON_ELECTRODES))
                    .image(DrawableIds.placeThumbsOnElectrodes)
                    .showArrow(false)
                    .closeListener { onCloseClicked(anchorView) }
                    .show(anchorView, 2, BasicTourNavigation.TooltipBuilder.TourKind.TwoLead)
            }
            // primaryListener shows PLACE_TWO_FINGERS_SINGLE_LEAD, and secondaryListener shows
            // PLACE_THUMBS_ON_ELECTRODES.
            BasicTourNavigation.Positive.TwoLeadStep.PLACE_BOTTOM_ELECTRODE -> {
                builder.arrowPosition(ArrowPosition.TOP)
                    .primaryListener(StepListeners.SingleLeadStepListeners.listenerFor(BasicTourNavigation.Positive.TwoLeadStep.PLACE_BOTTOM_ELECTRODE))
                    .secondaryListener(StepListeners.TwoLeadStepListeners.listenerFor(BasicTourNavigation.Positive.TwoLeadStep.PLACE_BOTTOM_ELECTRODE))
                    .image(DrawableIds.placeBottomElectrode)
                    .showArrow(false)
                    .closeListener { onCloseClicked(anchorView) }
                    .show(anchorView, 2, BasicTourNavigation.TooltipBuilder.TourKind.TwoLead)
            }
            // primaryListener shows CONNECT_ANOTHER_DEVICE, and secondaryListener shows
            // PLACE_BOTTOM_ELECTRODE.
            BasicTourNavigation.Positive.TwoLeadStep.PLACE_TWO_FINGERS_SINGLE_LEAD -> {
                builder.arrowPosition(ArrowPosition.TOP)
                    .primaryListener(StepListeners.SingleLeadStepListeners.listenerFor(BasicTourNavigation.Positive.TwoLeadStep.PLACE_TWO_FINGERS_SINGLE_LEAD))
                    .secondaryListener(StepListeners.TwoLeadStepListeners.listenerFor(BasicTourNavigation.Positive.TwoLeadStep.PLACE_TWO_FINGERS_SINGLE_LEAD))
                    .image(DrawableIds.placeTwoFingersSingleLead)
                    .showArrow(false)
                    .closeListener { onCloseClicked(anchorView) }
                    .show(anchorView, 2, BasicTourNavigation.TooltipBuilder.TourKind.TwoLead)
            }
            // primaryListener shows PLACE_THUMBS_ON_ELECTRODES. secondaryListener is the no-op
            // listener, so that action does nothing here.
            BasicTourNavigation.Positive.TwoLeadStep.RECORD_TWO_TYPES_EKG -> {
                builder.arrowPosition(ArrowPosition.TOP)
                    .primaryListener(StepListeners.SingleLeadStepListeners.listenerFor(BasicTourNavigation.Positive.TwoLeadStep.RECORD_TWO_TYPES_EKG))
                    .secondaryListener(StepListeners.TwoLeadStepListeners.listenerFor(BasicTourNavigation.Positive.TwoLeadStep.RECORD_TWO_TYPES_EKG))
                    .closeListener { onCloseClicked(anchorView) }
                    .show(anchorView, 2, BasicTourNavigation.TooltipBuilder.TourKind.TwoLead)
            }
            else -> {}
        }
    }

    /**
     * Looks up the fragment through TutorialHost, not the helper the device-setup tour uses. If no
     * RecordFragment is found, only the orientation unlock is skipped.
     */
    private fun onCloseClicked(v: View) {
        Logger2.log("KM6L on closed clicked")
        val rec = StepListeners.TutorialHost.findTutorialFragment(v)
        rec?.unlockOrientation()
        StepListeners.TutorialHost.setTutorialSeen()
    }

}
