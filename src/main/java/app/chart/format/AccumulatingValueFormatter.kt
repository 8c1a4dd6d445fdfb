package app.chart.format

import com.github.mikephil.charting.data.Entry
import java.text.DecimalFormat
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Labels every fourth value with the sum of the last four values;
 * the other values get an empty label.
 */
class AccumulatingValueFormatter : IValueFormatter {
    private val formatter: DecimalFormat
    /**
     * State spans every call on this instance, so reusing it continues mid-group.
     */
    private var count: Int
    private var sum: Float

    init {
        formatter = DecimalFormat("###,###,###,##0")
        // Starting at 1 labels calls 4, 8, 12…; call 4 shows values 1–4 summed.
        this.count = 1
        this.sum = 0f
    }

    override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
        val result: String
        if(count % 4 == 0){
            val total = sum + value
            // Reset so the next group of four sums from zero.
            sum = 0f
            result = formatter.format(total).toString()
        } else {
            sum += value
            result = ""
        }
        count += 1
        return result
    }
}
