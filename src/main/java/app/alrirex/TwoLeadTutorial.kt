package app.alrirex

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import app.ui.balloon.ArrowPosition
import app.ui.balloon.Tooltips
import com.evdabex.aliveecg.DrawableIds
import logging.Logger2

/**
 * Two Lead Step Tutorial.
 */
class TwoLeadTutorial {

    /**
     * Shows the tooltip for one step. The two listener sets walk the steps in opposite orders:
     * SingleLead ones lead toward CONNECT_ANOTHER_DEVICE and then close, TwoLead ones lead toward
     * RECORD_TWO_TYPES_EKG and then do nothing.
     */
    fun show(context: Context, lifecycleOwner: LifecycleOwner, type: Tooltips.Tour.TwoLeadStep, anchorView: View) {
        val builder = Tooltips.TooltipBuilder(context, type).d(lifecycleOwner)

        // CONNECT_ANOTHER_DEVICE and RECORD_TWO_TYPES_EKG, the two ends of the walk, carry no
        // image; the three middle steps pass one through t.
        when (type) {
            Tooltips.Tour.TwoLeadStep.CONNECT_ANOTHER_DEVICE -> {
                builder.q(ArrowPosition.TOP)
                    .x(StepListeners.SingleLeadStepListeners.listenerFor(Tooltips.Tour.TwoLeadStep.CONNECT_ANOTHER_DEVICE))
                    .w(StepListeners.TwoLeadStepListeners.listenerFor(Tooltips.Tour.TwoLeadStep.CONNECT_ANOTHER_DEVICE))
                    .v( { onCloseClicked(anchorView) }, null)
                    .A(anchorView, 2, Tooltips.TooltipBuilder.TourKind.TwoLead)
            }
            // Through x this step leads to PLACE_BOTTOM_ELECTRODE, through w to
            // RECORD_TWO_TYPES_EKG.
            Tooltips.Tour.TwoLeadStep.PLACE_THUMBS_ON_ELECTRODES -> {
                builder.q(ArrowPosition.TOP)
                    .x(StepListeners.SingleLeadStepListeners.listenerFor(Tooltips.Tour.TwoLeadStep.PLACE_THUMBS_ON_ELECTRODES))
                    .w(StepListeners.TwoLeadStepListeners.listenerFor(Tooltips.Tour.TwoLeadStep.PLACE_THUMBS_ON_ELECTRODES))
                    .t(DrawableIds.placeThumbsOnElectrodes)
                    .y(false)
                    .v({ onCloseClicked(anchorView) }, null)
                    .A(anchorView, 2, Tooltips.TooltipBuilder.TourKind.TwoLead)
            }
            Tooltips.Tour.TwoLeadStep.PLACE_BOTTOM_ELECTRODE -> {
                builder.q(ArrowPosition.TOP)
                    .x(StepListeners.SingleLeadStepListeners.listenerFor(Tooltips.Tour.TwoLeadStep.PLACE_BOTTOM_ELECTRODE))
                    .w(StepListeners.TwoLeadStepListeners.listenerFor(Tooltips.Tour.TwoLeadStep.PLACE_BOTTOM_ELECTRODE))
                    .t(DrawableIds.placeBottomElectrode)
                    .y(false)
                    .v({ onCloseClicked(anchorView) }, null)
                    .A(anchorView, 2, Tooltips.TooltipBuilder.TourKind.TwoLead)
            }
            Tooltips.Tour.TwoLeadStep.PLACE_TWO_FINGERS_SINGLE_LEAD -> {
                builder.q(ArrowPosition.TOP)
                    .x(StepListeners.SingleLeadStepListeners.listenerFor(Tooltips.Tour.TwoLeadStep.PLACE_TWO_FINGERS_SINGLE_LEAD))
                    .w(StepListeners.TwoLeadStepListeners.listenerFor(Tooltips.Tour.TwoLeadStep.PLACE_TWO_FINGERS_SINGLE_LEAD))
                    .t(DrawableIds.placeTwoFingersSingleLead)
                    .y(false)
                    .v({ onCloseClicked(anchorView) }, null)
                    .A(anchorView, 2, Tooltips.TooltipBuilder.TourKind.TwoLead)
            }
            Tooltips.Tour.TwoLeadStep.RECORD_TWO_TYPES_EKG -> {
                builder.q(ArrowPosition.TOP)
                    .x(StepListeners.SingleLeadStepListeners.listenerFor(Tooltips.Tour.TwoLeadStep.RECORD_TWO_TYPES_EKG))
                    .w(StepListeners.TwoLeadStepListeners.listenerFor(Tooltips.Tour.TwoLeadStep.RECORD_TWO_TYPES_EKG))
                    .v({ onCloseClicked(anchorView) }, null)
                    .A(anchorView, 2, Tooltips.TooltipBuilder.TourKind.TwoLead)
            }
            else -> {}
        }
    }

    /**
     * Same as the SingleLeadStepListeners close action plus a log line: orientation is unlocked if
     * a record fragment is found, and the tutorial is marked seen regardless.
     */
    private fun onCloseClicked(v: View) {
        Logger2.log("KM6L on closed clicked")
        val rec = StepListeners.TutorialHost.findTutorialFragment(v)
        rec?.unlockOrientation()
        StepListeners.TutorialHost.setTutorialSeen()
    }

}
