/*
 * Shows one tooltip for a step of the basic tour, pointing at a given anchor view. showStep is the
 * only public entry: it creates a TooltipBuilder for the step, binds it to a lifecycle owner, and
 * passes it to one private helper per step. Each helper may set the arrow side, attaches the
 * positive and negative listeners that PositiveNavigation and NegativeNavigation build for that
 * same step, and ends with show(anchor, n). Nothing is kept between calls, because each call
 * builds a new builder.
 */
package app.alrirex

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import app.alrirex.TourNavigation.NegativeNavigation
import app.alrirex.TourNavigation.PositiveNavigation
import app.ui.balloon.ArrowPosition

object TutorialOverlays {

    /**
     * No arrow side is set, so the builder's starting arrow position applies. This is the only
     * helper that attaches the negative listener before the positive one.
     */
    private fun showDoneStep(tooltip: BasicTourNavigation.TooltipBuilder, anchor: View) {
        tooltip.setNegativeListener(
            NegativeNavigation.listenerFor(BasicTourNavigation.Positive.BasicTourStep.DONE)
        ).setPositiveListener(
            PositiveNavigation.listenerFor(BasicTourNavigation.Positive.BasicTourStep.DONE)
        ).show(anchor, 0)
    }

    /**
     * Every helper keeps one pairing between arrow and show argument: TOP goes with 2, BOTTOM goes
     * with 1, and the two helpers that set no arrow (DONE and HEALTH_HISTORY) pass 0.
     */
    private fun showGenerateReportStep(tooltip: BasicTourNavigation.TooltipBuilder, anchor: View) {
        tooltip.setArrowPosition(ArrowPosition.TOP)
            .setPositiveListener(
                PositiveNavigation.listenerFor(BasicTourNavigation.Positive.BasicTourStep.GENERATE_REPORT)
            ).setNegativeListener(
                NegativeNavigation.listenerFor(BasicTourNavigation.Positive.BasicTourStep.GENERATE_REPORT)
            ).show(anchor, 2)
    }

    /**
     * Like DONE, this step sets no arrow and passes 0.
     */
    private fun showHealthHistoryStep(tooltip: BasicTourNavigation.TooltipBuilder, anchor: View) {
        tooltip.setPositiveListener(
            PositiveNavigation.listenerFor(BasicTourNavigation.Positive.BasicTourStep.HEALTH_HISTORY)
        ).setNegativeListener(
            NegativeNavigation.listenerFor(BasicTourNavigation.Positive.BasicTourStep.HEALTH_HISTORY)
        ).show(anchor, 0)
    }

    /**
     * CARE, HISTORY and PROFILE differ only in which step's listeners they fetch; all three use a
     * bottom arrow with 1.
     */
    private fun showCareStep(tooltip: BasicTourNavigation.TooltipBuilder, anchor: View) {
        tooltip.setArrowPosition(ArrowPosition.BOTTOM)
            .setPositiveListener(
                PositiveNavigation.listenerFor(BasicTourNavigation.Positive.BasicTourStep.CARE)
            ).setNegativeListener(
                NegativeNavigation.listenerFor(BasicTourNavigation.Positive.BasicTourStep.CARE)
            ).show(
                anchor, 1
            )
    }

    private fun showHistoryStep(tooltip: BasicTourNavigation.TooltipBuilder, anchor: View) {
        tooltip.setArrowPosition(ArrowPosition.BOTTOM)
            .setPositiveListener(
                PositiveNavigation.listenerFor(BasicTourNavigation.Positive.BasicTourStep.HISTORY)
            ).setNegativeListener(
                NegativeNavigation.listenerFor(BasicTourNavigation.Positive.BasicTourStep.HISTORY)
            ).show(anchor, 1)
    }

    private fun showProfileStep(tooltip: BasicTourNavigation.TooltipBuilder, anchor: View) {
        tooltip.setArrowPosition(ArrowPosition.BOTTOM)
            .setPositiveListener(
                PositiveNavigation.listenerFor(BasicTourNavigation.Positive.BasicTourStep.PROFILE)
            ).setNegativeListener(
                NegativeNavigation.listenerFor(BasicTourNavigation.Positive.BasicTourStep.PROFILE)
            ).show(anchor, 1)
    }

    /**
     * Only this helper changes the text. updatedTitle and updatedMessage go to setTitle and
     * setMessage as given, null included, so the builder decides what a null does.
     */
    private fun showClinicianReviewStep(
        tooltip: BasicTourNavigation.TooltipBuilder,
        anchor: View,
        isReversed: Boolean,
        updatedTitle: String?,
        updatedMessage: String?
    ) {
        // isReversed flips the arrow and the show argument together: true gives TOP with 2, and
        // false gives BOTTOM with 1.
        tooltip.setArrowPosition(
            if (isReversed) {
                ArrowPosition.TOP
            } else {
                ArrowPosition.BOTTOM
            }
        ).setPositiveListener(
            PositiveNavigation.listenerFor(BasicTourNavigation.Positive.BasicTourStep.CLINICIAN_REVIEW)
        ).setNegativeListener(
            NegativeNavigation.listenerFor(BasicTourNavigation.Positive.BasicTourStep.CLINICIAN_REVIEW)
        ).setTitle(
            updatedTitle
        ).setMessage(
            updatedMessage
        ).show(anchor, if (isReversed) 2 else 1)
    }

    /**
     * Mirror of the clinician-review step: isReversed = true gives BOTTOM with 1, and false gives
     * TOP with 2. For the same flag value, the two steps point their arrows in opposite
     * directions.
     */
    private fun showWelnoniaStep(tooltip: BasicTourNavigation.TooltipBuilder, anchor: View, isReversed: Boolean) {
        tooltip.setArrowPosition(
            if (isReversed) {
                ArrowPosition.BOTTOM
            } else {
                ArrowPosition.TOP
            }
        ).setPositiveListener(
            PositiveNavigation.listenerFor(BasicTourNavigation.Positive.BasicTourStep.WELNONIA)
        ).setNegativeListener(
            NegativeNavigation.listenerFor(BasicTourNavigation.Positive.BasicTourStep.WELNONIA)
        ).show(anchor, if (isReversed) 1 else 2)
    }

    /**
     * Fixed top arrow with 2, the same as GENERATE_REPORT.
     */
    private fun showRecordEkgStep(tooltip: BasicTourNavigation.TooltipBuilder, anchor: View) {
        tooltip.setArrowPosition(ArrowPosition.TOP)
            .setPositiveListener(
                PositiveNavigation.listenerFor(
                    BasicTourNavigation.Positive.BasicTourStep.RECORD_EKG
                )
            ).setNegativeListener(
                NegativeNavigation.listenerFor(
                    BasicTourNavigation.Positive.BasicTourStep.RECORD_EKG
                )
            ).show(anchor, 2)
    }

    @JvmStatic
    fun showStep(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        step: BasicTourNavigation.Positive.BasicTourStep,
        anchor: View,
        isReversed: Boolean,
        updatedTitle: String?,
        updatedMessage: String?
    ) {
        // The builder is created and given lifecycleOwner before the step is checked; inside run
        // the builder is this, which each helper receives as its tooltip.
        BasicTourNavigation.TooltipBuilder(
            context, step
        ).withLifecycleOwner(
            lifecycleOwner
        ).run {
            // Only CLINICIAN_REVIEW and WELNONIA read isReversed, and only CLINICIAN_REVIEW
            // reads updatedTitle and updatedMessage. Steps without a branch get a builder that is
            // never shown.
            when (step) {
                BasicTourNavigation.Positive.BasicTourStep.RECORD_EKG -> {
                    showRecordEkgStep(this, anchor)
                }
                BasicTourNavigation.Positive.BasicTourStep.DONE -> {
                    showDoneStep(this, anchor)
                }
                BasicTourNavigation.Positive.BasicTourStep.GENERATE_REPORT -> {
                    showGenerateReportStep(this, anchor)
                }
                BasicTourNavigation.Positive.BasicTourStep.HEALTH_HISTORY -> {
                    showHealthHistoryStep(this, anchor)
                }
                BasicTourNavigation.Positive.BasicTourStep.CARE -> {
                    showCareStep(this, anchor)
                }
                BasicTourNavigation.Positive.BasicTourStep.HISTORY -> {
                    showHistoryStep(this, anchor)
                }
                BasicTourNavigation.Positive.BasicTourStep.PROFILE -> {
                    showProfileStep(this, anchor)
                }
                // Example: CLINICIAN_REVIEW with isReversed = false and a non-null title gives a
                // bottom arrow, the new title and message, and show(anchor, 1).
                BasicTourNavigation.Positive.BasicTourStep.CLINICIAN_REVIEW -> {
                    showClinicianReviewStep(
                        this, anchor, isReversed, updatedTitle, updatedMessage
                    )
                }
                BasicTourNavigation.Positive.BasicTourStep.WELNONIA -> {
                    showWelnoniaStep(
                        this, anchor, isReversed
                    )
                }
                else -> {
                    // other steps have no overlay
                }
            }
        }
    }
}
