/*
 * Shows the onboarding tooltip for one KCTourStep, anchored to a given view. show builds a
 * BasicTourNavigation.TooltipBuilder with the lifecycle owner, a primary listener for the step
 * from HistoryTourNavigation and a secondary one from ClinicianTourNavigation. It then hands the
 * builder to a per-step helper. Each helper sets the arrow side, may add a warning or message, and
 * calls show with the anchor and a number. In every helper a BOTTOM arrow goes with 1 and a TOP
 * arrow with 2, while DONE sets no arrow and passes 0. Only the clinician review, credits and care
 * tips change with profile or access state.
 */
package app.alrirex

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import app.ecg.manager.TelekardiaManager
import app.alrirex.BasicTourNavigation.Positive.KCTourStep
import app.ui.balloon.ArrowPosition
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile

object TooltipPresenter {

    @JvmStatic
    fun show(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        step: KCTourStep,
        anchor: View,
        isReversed: Boolean = false,
        updatedMessage: String? = null
    ) {
        val tb = BasicTourNavigation.TooltipBuilder(context, step)
            .lifecycleOwner(lifecycleOwner)
            .primaryListener(TourNavigation2.HistoryTourNavigation.listenerForStep(step))
            .secondaryListener(TourNavigation2.ClinicianTourNavigation.listenerForStep(step))
        // Any step without a branch falls to else and shows nothing, though the builder above has
        // already been built.
        when (step) {
            KCTourStep.HISTORY                 -> showHistoryTip(tb, anchor)
            KCTourStep.INSTANT_ANALYSIS        -> showInstantAnalysisTip(tb, anchor)
            KCTourStep.CLINICIAN_REVIEW        -> showClinicianReview(tb, anchor, isReversed, updatedMessage)
            KCTourStep.CLINICIAN_REVIEW_CREDITS -> showCreditsTip(tb, anchor)
            KCTourStep.HISTORY_GENERATE_REPORT -> showReportTip(tb, anchor)
            KCTourStep.EKG_HISTORY_SAVED       -> showEkgSavedTip(tb, anchor)
            KCTourStep.CARE                    -> showCareTip(tb, anchor)
            KCTourStep.CARE_PLAN               -> showCarePlanTip(tb, anchor)
            KCTourStep.PROFILE                 -> showProfileTip(tb, anchor)
            KCTourStep.PROFILE_INNER_CIRCLE    -> showInnerCircleTip(tb, anchor)
            KCTourStep.INSIGHTS                -> showInsightsTip(tb, anchor)
            KCTourStep.DONE                    -> showDoneTip(tb, anchor)
            else -> Unit
        }
    }

    /**
     * isReversed picks the pair: false gives ArrowPosition.BOTTOM with 1, true gives TOP with 2.
     * The warning is added only when the loaded profile is isKardiaCarePlusHigherTier.
     * updatedMessage goes to message unchanged, even when null.
     */
    private fun showClinicianReview(builder: BasicTourNavigation.TooltipBuilder, anchor: View, isReversed: Boolean, updatedMessage: String?) {
        val arrow = if (!isReversed) ArrowPosition.BOTTOM else ArrowPosition.TOP
        val b = builder.arrow(arrow)
        if (UserProfile.load().isKardiaCarePlusHigherTier) {
            b.warning(anchor.context.getString(StringResources.clinicianReviewWarning))
        }
        b.message(updatedMessage).show(anchor, if (!isReversed) 1 else 2)
    }

    /**
     * Both the warning and the message, which formats the profile's overreadCredits as text, are
     * set only for higher-tier profiles. Other profiles get just the bottom arrow and the show
     * call.
     */
    private fun showCreditsTip(builder: BasicTourNavigation.TooltipBuilder, anchor: View) {
        var b = builder.arrow(ArrowPosition.BOTTOM)
        if (UserProfile.load().isKardiaCarePlusHigherTier) {
            b.warning(anchor.context.getString(StringResources.clinicianCreditsWarning))
            b.message(anchor.context.getString(StringResources.clinicianCreditsMessage, UserProfile.load().overreadCredits.toString()))
        }
        b.show(anchor, 1)
    }

    /**
     * The care warning appears only when a newly created TelekardiaManager reports no full access.
     */
    private fun showCareTip(builder: BasicTourNavigation.TooltipBuilder, anchor: View) {
        var b = builder.arrow(ArrowPosition.BOTTOM)
        if (!TelekardiaManager().isFullAccess()) {
            b.warning(anchor.context.getString(StringResources.careWarning))
        }
        b.show(anchor, 1)
    }

    private fun showCarePlanTip(builder: BasicTourNavigation.TooltipBuilder, anchor: View) {
        val b = builder.arrow(ArrowPosition.TOP)
        b.show(anchor, 2)
    }

    /**
     * Unlike every other helper, no arrow is set for DONE, and 0 is passed as the number.
     */
    private fun showDoneTip(builder: BasicTourNavigation.TooltipBuilder, anchor: View) {
        val b = builder
        b.show(anchor, 0)
    }

    /**
     * The EKG saved, history and profile tips share the BOTTOM-and-1 layout. Report, instant
     * analysis, insights, inner circle and care plan share TOP-and-2.
     */
    private fun showEkgSavedTip(builder: BasicTourNavigation.TooltipBuilder, anchor: View) {
        val b = builder.arrow(ArrowPosition.BOTTOM)
        b.show(anchor, 1)
    }

    private fun showReportTip(builder: BasicTourNavigation.TooltipBuilder, anchor: View) {
        val b = builder.arrow(ArrowPosition.TOP)
        b.show(anchor, 2)
    }

    private fun showHistoryTip(builder: BasicTourNavigation.TooltipBuilder, anchor: View) {
        val b = builder.arrow(ArrowPosition.BOTTOM)
        b.show(anchor, 1)
    }

    private fun showInstantAnalysisTip(builder: BasicTourNavigation.TooltipBuilder, anchor: View) {
        val b = builder.arrow(ArrowPosition.TOP)
        b.show(anchor, 2)
    }

    private fun showInsightsTip(builder: BasicTourNavigation.TooltipBuilder, anchor: View) {
        val b = builder.arrow(ArrowPosition.TOP)
        b.show(anchor, 2)
    }

    private fun showProfileTip(builder: BasicTourNavigation.TooltipBuilder, anchor: View) {
        val b = builder.arrow(ArrowPosition.BOTTOM)
        b.show(anchor, 1)
    }

    private fun showInnerCircleTip(builder: BasicTourNavigation.TooltipBuilder, anchor: View) {
        val b = builder.arrow(ArrowPosition.TOP)
        b.show(anchor, 2)
    }

}
