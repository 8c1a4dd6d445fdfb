/*
 * Fills one RecyclerView row summarizing EKG history from an EkGHistoryPremiumData. bind is the
 * only public entry point. It writes the date range and 30-day count, picks a plan badge from the
 * user profile, and compares the 30-day count with the prior window as text plus an arrow. It then
 * shows either an empty-state message or the breakdown container, and calls bindBreakdown only in
 * the breakdown case. Views are found by id on each bind, and most lookups use safe calls, so an
 * absent view is skipped.
 */
package app.premium

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import analytics.DeterminationMapper
import androidx.core.content.ContextCompat
import app.util2.DateTimeUtil
import app.attrs.DrawableIds
import com.evdabex.aliveecg.LayoutIds
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile

/**
 * Holds no fields, so all shown state lives in the item's view tree.
 */
class EkgHistoryViewHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView)
{
    /**
     * Clears the container first so a reused holder does not stack rows from its previous item.
     * The unlabeled row is recognized by comparing its name with a localized string, not by a
     * flag.
     */
    private fun bindBreakdown(container: LinearLayoutCompat, items: List<DeterminationData>) {
        container.removeAllViews()
        val inflater = LayoutInflater.from(itemView.context)

        items.forEach { item ->
            val cell = inflater.inflate(LayoutIds.determinationBreakdownItem, itemView.findViewById<ViewGroup>(ResourceIds.breakdownContainer), false)

            cell.findViewById<TextView>(ResourceIds.determinationNameText)?.let {
                // The unlabeled name already equals the displayed string, so it bypasses the
                // mapper; other names are translated by whichever mapper isAppleDetermination
                // selects.
                it.text = if(item.determinationName == it.context.getString(StringResources.unlabeledDeterminationName)) {
                    item.determinationName
                }
                else {
                    if (item.isAppleDetermination) {
                        DeterminationMapper.getAppleDeterminationText(item.determinationName)
                    } else {
                        DeterminationMapper.getAlgorithmDeterminationText(item.determinationName)
                    }
                }
            }

            cell.findViewById<TextView>(ResourceIds.determinationSourceLabel)?.let {
                // No source label for the unlabeled determination
                if(item.determinationName == it.context.getString(StringResources.unlabeledDeterminationName))
                {
                    it.visibility = View.GONE
                }
                else {
                    // items.size counts the unlabeled row too, so a list with one named
                    // determination plus the unlabeled one still shows this label on the named
                    // row.
                    it.text = if (item.isAppleDetermination) it.context.getString(StringResources.appleDeterminationLabel) else it.context.getString(StringResources.otherDeterminationLabel)
                    // if there is only 1 item in the list, hide the label
                    it.visibility = if (items.size == 1) View.GONE else View.VISIBLE
                }
            }
            cell.findViewById<TextView>(ResourceIds.determinationCountText)?.let {
                it.text = item.determinationCount.toString()
            }

            // Unlabeled determination gets a drawable, the others a color by determination
            cell.findViewById<View>(ResourceIds.determinationColorIndicator)?.let {
                it.background = if(item.determinationName == it.context.getString(StringResources.unlabeledDeterminationName)) {
                    ContextCompat.getDrawable(it.context, DrawableIds.unlabeledDeterminationBackground)
                }
                else {
                     // The mapper yields a color resource id, which ContextCompat.getColor
                     // resolves to a color int before it is wrapped in a ColorDrawable.
                     ColorDrawable( if (item.isAppleDetermination) {
                         ContextCompat.getColor(it.context, DeterminationMapper.getAppleAnalysisColor(item.determinationName))
                     } else {
                         ContextCompat.getColor(it.context, DeterminationMapper.getEcgAnalysisColorByString(item.determinationName))
                     })
                }
            }

            container.addView(cell)
        }
    }

    /**
     * Produces start and end joined by a dash from the two DateTimes; either may be null and is
     * passed to DateTimeUtil unchanged.
     */
    private fun formatDateRange(data: EkGHistoryPremiumData): String {
        val start = DateTimeUtil.formatMonthDay(data.pre30DayDateTime)
        val end = DateTimeUtil.formatMonthDay(data.currentDateTime)
        return "$start - $end"
    }

    /**
     * Each view whose visibility it changes gets a value in every branch, since RecyclerView
     * reuses holders.
     */
    fun bind(data: EkGHistoryPremiumData) {
        itemView.findViewById<TextView>(ResourceIds.dateRangeText)?.text = formatDateRange(data)
        itemView.findViewById<TextView>(ResourceIds.ekgCount30DayText)?.text = data.ekgCount30Day.toString()

        itemView.findViewById<ImageView>(ResourceIds.planBadgeImage)?.let{ image ->
            val profile = UserProfile.load()
            // Made visible first and hidden only when no plan matches, so a badge hidden for an
            // earlier item comes back.
            image.visibility = View.VISIBLE
            // The first true check wins, so a profile for which several checks hold shows the
            // badge listed highest.
            when {
                profile.isKardiaCarePlus() -> image.setImageResource(DrawableIds.kardiaCarePlusBadge)
                profile.isKardiaCarePlusHigherTier() -> image.setImageResource(DrawableIds.kardiaCarePlusHigherTierBadge)
                profile.isKardiaCare() -> image.setImageResource(DrawableIds.kardiaCareBadge)
                profile.isNiterraPlan() -> image.setImageResource(DrawableIds.partnerPlanBadge)
                else -> image.visibility = View.GONE
            }
        }

        itemView.findViewById<TextView>(ResourceIds.comparisonText)?.let { comparing ->
            itemView.findViewById<ImageView>(ResourceIds.comparisonArrow)?.let { arrow ->
                with (itemView.context) {
                    val now = data.ekgCount30Day
                    val previous = data.ekgCountPrior30Day
                    // Both views start visible; only the branches with nothing to compare hide
                    // them again.
                    comparing.visibility = View.VISIBLE
                    arrow.visibility = View.VISIBLE
                    // Order matters because the zero cases run first. For example, 0 and 0 hides
                    // both views rather than reaching now == previous, 5 against 0 also hides
                    // them, and 0 against 3 reports 3 fewer.
                    when {
                        now == 0 && previous == 0 -> {
                            comparing.visibility = View.GONE
                            arrow.visibility = View.GONE
                        }

                        now == 0 && previous > 0 -> {
                            comparing.text = getString(StringResources.ekgsFewerThanPrior, previous)
                            arrow.setImageResource(DrawableIds.arrowDown)
                        }

                        now > 0 && previous == 0 -> {
                            comparing.visibility = View.GONE
                            arrow.visibility = View.GONE
                        }

                        now == previous -> {
                            comparing.text = getString(StringResources.ekgsSameAsPrior)
                            arrow.setImageResource(DrawableIds.comparisonEqualIcon)
                        }

                        now > previous -> {
                            // For example, now 7 and previous 4 fills the string with 3 and shows
                            // the up arrow.
                            comparing.text = getString(StringResources.ekgsMoreThanPrior, (now - previous))
                            arrow.setImageResource(DrawableIds.arrowUp)
                        }

                        now < previous -> {
                            comparing.text = getString(StringResources.ekgsFewerThanPrior, (previous - now))
                            arrow.setImageResource(DrawableIds.arrowDown)
                        }

                        else -> {
                            comparing.visibility = View.GONE
                            arrow.visibility = View.GONE
                        }
                    }
                }
            }
        }
        // empty state or breakdown, depending on the counts
        if( data.totalEKGCount == 0){
            itemView.findViewById<LinearLayoutCompat>(ResourceIds.breakdownContainer)?.visibility = View.GONE
            itemView.findViewById<ConstraintLayout>(ResourceIds.emptyStateLayout)?.visibility = View.VISIBLE
            itemView.findViewById<TextView>(ResourceIds.emptyStateText)?.text = itemView.context.getString(StringResources.noEkgsRecorded)
        }
        else{
            // EKGs exist overall but none in the 30-day window, so the message differs from the
            // never-recorded one above.
            if(data.ekgCount30Day == 0){
                itemView.findViewById<LinearLayoutCompat>(ResourceIds.breakdownContainer)?.visibility = View.GONE
                itemView.findViewById<ConstraintLayout>(ResourceIds.emptyStateLayout)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(ResourceIds.emptyStateText)?.text = itemView.context.getString(StringResources.noEkgsLast30Days)
            }
            else {
                itemView.findViewById<LinearLayoutCompat>(ResourceIds.breakdownContainer)
                    ?.visibility = View.VISIBLE
                itemView.findViewById<ConstraintLayout>(ResourceIds.emptyStateLayout)
                    ?.visibility = View.GONE
                // bindBreakdown runs only in this branch, so cells are rebuilt only when the
                // 30-day count is above zero and a breakdown list is present.
                data.premiumDeterminationBreakDown?.let {
                    bindBreakdown(
                        itemView.findViewById<LinearLayoutCompat>(ResourceIds.breakdownContainer),
                        it
                    )
                }
            }
        }
        // Title and divider follow only totalEKGCount, regardless of which branch above ran.
        itemView.findViewById<TextView>(ResourceIds.breakdownTitleText)?.text = if ( data.totalEKGCount == 0) itemView.context.getString(StringResources.breakdownTitleEmpty) else itemView.context.getString(StringResources.breakdownTitle)
        // hidden when the total EKG count is zero
        itemView.findViewById<TextView>(ResourceIds.totalCountDivider)?.visibility = if (data.totalEKGCount>0) View.VISIBLE else View.GONE
    }
}
