/*
 * Shows the tooltip for one tour step, anchored to a view. showTooltip builds a TooltipBuilder
 * carrying the lifecycle owner and the step's positive and negative click listeners. It then
 * passes the builder to a per-step helper, which picks the arrow side, optionally replaces the
 * title or text, and calls show with the anchor and a number fixed for that step. Steps without a
 * helper fall to the else branch: the builder is still made, but nothing is shown.
 */
package app.alrirex

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.evdabex.telekardia.utils.AppUtils
import app.ui.balloon.ArrowPosition
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import app.alrirex.BasicTourNavigation.TooltipBuilder
import app.alrirex.BasicTourNavigation.Positive.NiterraTourStep
import app.alrirex.TourClickListeners.NegativeTourClickListeners
import app.alrirex.TourClickListeners.PositiveTourClickListeners

object TourTooltips {

    @JvmStatic
    fun showTooltip(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        step: NiterraTourStep,
        anchor: View,
        isReversed: Boolean,
        updatedMessage: String?
    ) {
        // The positive listener goes to the primary control and the negative one to the secondary,
        // both chosen from the same step.
        val builder = TooltipBuilder(context, step)
            .lifecycleOwner(lifecycleOwner)
            .primaryListener(PositiveTourClickListeners.stepListener(step))
            .secondaryListener(NegativeTourClickListeners.stepListener(step))

        when (step) {
            NiterraTourStep.RECORD_EKG -> showRecordEkgTooltip(builder, anchor)
            NiterraTourStep.HISTORY -> showHistoryTooltip(builder, anchor)
            NiterraTourStep.HISTORY_GENERATE_REPORT -> showGenerateReportTooltip(builder, anchor)
            NiterraTourStep.CARE -> showCareTooltip(builder, anchor)
            NiterraTourStep.WELNONIA -> showWelnoniaTooltip(builder, anchor)
            NiterraTourStep.CLINICIAN_REVIEW -> showClinicianReviewTooltip(builder, anchor, isReversed, updatedMessage)
            NiterraTourStep.CLINICIAN_REVIEW_CREDITS -> showCreditsTooltip(builder, anchor)
            NiterraTourStep.DONE -> showDoneTooltip(builder, anchor)
            else -> {}
        }
    }

    private fun showHistoryTooltip(builder: TooltipBuilder, anchorView: View) {
        builder.arrowPosition(ArrowPosition.BOTTOM).show(anchorView, 1)
    }

    private fun showGenerateReportTooltip(builder: TooltipBuilder, anchorView: View) {
        builder.arrowPosition(ArrowPosition.TOP).show(anchorView, 2)
    }

    private fun showWelnoniaTooltip(builder: TooltipBuilder, anchorView: View) {
        val tooltip = builder.arrowPosition(ArrowPosition.TOP)
        // Both the title and the text are formatted with AppUtils.versionName() as their argument.
        tooltip.setTitle(anchorView.context.getString(StringResources.tour_welnonia_title, AppUtils.versionName()))
        tooltip.setText(anchorView.context.getString(StringResources.tour_welnonia_text, AppUtils.versionName()))
        tooltip.show(anchorView, 2)
    }

    private fun showCareTooltip(builder: TooltipBuilder, anchorView: View) {
        builder.arrowPosition(ArrowPosition.BOTTOM).show(anchorView, 1)
    }

    private fun showDoneTooltip(builder: TooltipBuilder, anchorView: View) {
        // No arrow position is set here, so the builder's default applies.
        builder.show(anchorView, 0)
    }

    private fun showCreditsTooltip(builder: TooltipBuilder, anchorView: View) {
        val tooltip = builder.arrowPosition(ArrowPosition.BOTTOM)
        // The profile is loaded again for each credits tooltip, so the account type and credit
        // count reflect the moment it is shown.
        val profile = UserProfile.load()
        tooltip.setText(anchorView.context.getString(StringResources.tour_clinician_review_credits_text,
                profile.accountTypeName,
                profile.overreadCredits.toString(),
                AppUtils.versionName()))
        tooltip.show(anchorView, 1)
    }

    private fun showClinicianReviewTooltip(builder: TooltipBuilder, anchorView: View, isReversed: Boolean, updatedMessage: String?) {
        // isReversed sets both the arrow side and the show argument. True gives BOTTOM with 1;
        // false gives TOP with 2.
        val tooltip = builder.arrowPosition(if (isReversed) ArrowPosition.BOTTOM else ArrowPosition.TOP)
        // A non-null updatedMessage replaces the resource text entirely. Null falls back to the
        // formatted resource string.
        tooltip.setText(updatedMessage ?: anchorView.context.getString(StringResources.tour_clinician_review_text, AppUtils.versionName()))
        tooltip.show(anchorView, if (isReversed) 1 else 2)
    }

    private fun showRecordEkgTooltip(builder: TooltipBuilder, anchorView: View) {
        builder.arrowPosition(ArrowPosition.TOP).show(anchorView, 2)
    }
}
