package app.premium

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util2.DateTimeUtil
import bppremium.BpHistoryPremiumData
import com.evdabex.aliveecg.R

/**
 * Binds the blood-pressure summary of the premium history tab: the 30-day window, its reading
 * count and average, and the count of the 30 days before it.
 */
class BpPremiumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(data: BpHistoryPremiumData) {
        val context = itemView.context
        itemView.findViewById<TextView>(R.id.dateRangeText)?.text =
            "${DateTimeUtil.formatMonthDay(data.pre30DayDateTime)} - ${DateTimeUtil.formatMonthDay(data.currentDateTime)}"
        itemView.findViewById<TextView>(R.id.bpCount30DayText)?.text = data.bpCount30Day.toString()
        // Without readings in the window the averages are 0, so no average is shown.
        itemView.findViewById<TextView>(R.id.bpAverageText)?.text = if (data.bpCount30Day == 0) {
            context.getString(R.string.noBpLast30Days)
        } else {
            context.getString(R.string.bpAverageFormat, data.averageSystolic, data.averageDiastolic)
        }
        itemView.findViewById<TextView>(R.id.comparisonText)?.text =
            context.getString(R.string.bpReadingsPrior30Days, data.bpCountPrior30Day)
    }
}
