/*
 * Fills a diary row with one cholesterol record: HDL, LDL, total and triglyceride values, the
 * recorded time and captions with units, all converted and formatted by the unit preference read
 * at each bind.
 */
package app.diary.holders

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import analytics.ViewUtils
import app.util2.DateTimeUtil
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.StringResources
import app.attrs.ViewIds
import com.evdabex.aliveecg.kardiav2.model.diary.CholesterolDiaryItem

class CholesterolDiaryViewHolder(recordView: View) : RecyclerView.ViewHolder(recordView) {
    fun bind(item: CholesterolDiaryItem) {
        val cholesterol = item.cholesterol
        // With no cholesterol record the values, time and labels are cleared, so a recycled row
        // shows nothing of its previous item.
        if (cholesterol != null){

            // The unit preference is read on every bind, so a changed setting shows the next time
            // the row is bound.
            val metric = AppPreferencesActivity.isMetricUnits()
            val context : Context = itemView.context

            // In metric mode HDL, LDL and total are scaled by 0.02586, e.g. 200 becomes 5.172;
            // otherwise the stored value passes through unchanged.
            fun conversion(input: Float): Float {
                if (metric)
                    return input * 0.02586f
                return input
            }

            // Metric values go through formatOneDecimal; other values are truncated by toInt, e.g.
            // 199.7 shows as 199.
            fun formatInt(input: Float): String {
                if (metric)
                    return ViewUtils.formatOneDecimal(input)
                return input.toInt().toString()
            }

            itemView.findViewById<TextView>(ViewIds.hdlValue).text = formatInt(conversion(cholesterol.highDL))
            itemView.findViewById<TextView>(ViewIds.ldlValue).text = formatInt(conversion(cholesterol.lowDL))
            itemView.findViewById<TextView>(ViewIds.totalValue).text = formatInt(conversion(cholesterol.total))
            // Triglycerides use their own factor, 0.01129, instead of conversion, e.g. 150 becomes
            // about 1.69 before formatting.
            itemView.findViewById<TextView>(ViewIds.triglyceridesValue).text = formatInt(if (metric) cholesterol.triglycerides*0.01129f else cholesterol.triglycerides)

            val updatedAt = cholesterol.updatedAt
            // Without updatedAt the time view is cleared, so no time from an earlier bind shows.
            itemView.findViewById<TextView>(ViewIds.recordedTime).text = if (updatedAt != null)
                DateTimeUtil.formatTime12hJoda(cholesterol.getRecordedDateTime(updatedAt)) else ""

            // One unit string is added in parentheses to all four captions, so each label matches
            // the mode of the values.
            val unit: String = if (metric)
                context.getString(StringResources.cholesterolUnitMetric)
            else
                context.getString(StringResources.cholesterolUnit)

            val hdl = context.getString(StringResources.hdlLabel) +" (" + unit + ")"
            val ldl = context.getString(StringResources.ldlLabel) + " (" + unit + ")"
            val chol = context.getString(StringResources.cholesterolLabel) + " (" + unit + ")"
            val trigs = context.getString(StringResources.triglyceridesLabel) + " (" + unit + ")"

            itemView.findViewById<TextView>(ViewIds.ldlLabel).text = ldl
            itemView.findViewById<TextView>(ViewIds.cholesterolLabel).text = chol
            itemView.findViewById<TextView>(ViewIds.hdlLabel).text = hdl
            itemView.findViewById<TextView>(ViewIds.triglyceridesLabel).text = trigs
        } else {
            // Every text view set in the record branch is listed here, so none keeps text from an
            // earlier bind.
            listOf(ViewIds.hdlValue, ViewIds.ldlValue, ViewIds.totalValue, ViewIds.triglyceridesValue,
                ViewIds.recordedTime, ViewIds.ldlLabel, ViewIds.cholesterolLabel, ViewIds.hdlLabel,
                ViewIds.triglyceridesLabel).forEach { itemView.findViewById<TextView>(it).text = "" }
        }
    }
}
