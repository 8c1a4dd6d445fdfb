/*
 * Fills a diary row with one blood-sugar reading: the total, the HbA1c and the recorded time, each
 * converted and labelled according to the metric-units preference. When the item has no
 * bloodSugar, nothing in the row is written.
 */
package app.diary.holders

import com.evdabex.telekardia.utils.AppUtils
import analytics.ViewUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util2.DateTimeUtil
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.model.diary.BloodSugarDiaryItem

class BloodSugarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindBloodSugar(bloodSugarDiaryItem: BloodSugarDiaryItem){
        bloodSugarDiaryItem.bloodSugar?.also {
            val context = itemView.context

            val isMetric = AppPreferencesActivity.isMetricUnits()

            var total = it.total
            var hbA1c = it.hbA1c

            // In metric mode the total is multiplied by 0.05556, so 100 becomes 5.556 before
            // formatOneDecimal, and hbA1c goes through AppUtils.convertHbA1c.
            if(isMetric){
                total = it.total * 0.05556f
                hbA1c = AppUtils.convertHbA1c(it.hbA1c)
            }

            itemView.findViewById<TextView>(ResourceIds.bloodSugarUnitLabel).text = context.getString(
                if(isMetric) StringResources.bloodSugarUnitMetric else StringResources.bloodSugarUnit
            )

            itemView.findViewById<TextView>(ResourceIds.bloodSugarValue).text = if(isMetric){
                ViewUtils.formatOneDecimal(total)
            } else {
                // toInt truncates, so a non-metric total of 99.8 shows as 99.
                total.toInt().toString()
            }

            val hbA1cView =
                itemView.findViewById<TextView>(ResourceIds.hbA1cValue)

            // Metric HbA1c is truncated with toInt and followed by the metric unit string;
            // otherwise it goes through formatOneDecimal into the hbA1cFormat string.
            hbA1cView.text = if(isMetric){
                "${hbA1c.toInt()} ${context.getString(StringResources.hbA1cUnitMetric)}"
            } else {
                context.getString(StringResources.hbA1cFormat,
                    ViewUtils.formatOneDecimal(hbA1c))
            }

            // The recorded time is written when updatedAt is present and cleared otherwise.
            it.updatedAt?.also { updatedAt ->
                itemView.findViewById<TextView>(ResourceIds.recordedTime).text =
                    DateTimeUtil.formatTime12hJoda(it.getRecordedDateTime(updatedAt))
            } ?: run {
                // Clearing the text keeps a reused row from showing the time of a previous item.
                itemView.findViewById<TextView>(ResourceIds.recordedTime).text = ""
            }
        }
    }
}
