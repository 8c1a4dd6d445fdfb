package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import analytics.StringUtils
import com.evdabex.aliveecg.R
import java.util.Locale

/**
 * This adapter handles showing localized text for each item
 */
class LocalizedStringAdapter(
    context: Context,
    // Define the layout resource ID for each child item
    viewResourceId: Int,
    // Define the List object for this array adapter
    private val items: List<String>
) :
    ArrayAdapter<String>(context, viewResourceId, items) {
    // Assign the layout resource ID to a data member variable
    private val layoutResourceId = viewResourceId

    // This is where we populate the child item
    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // A recycled row is reused as is. Inflating with a null parent ignores the layout_
        // attributes of the item's root.
        var convertView: View = convertView ?: (getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            // Inflate fresh view
            .inflate(layoutResourceId, null)
        // Lookup view for data population
        val tv = convertView.findViewById<View>(R.id.item_text)
        // This cast assumes item_text is a TextView.
        val listItemText = tv as TextView
        // Populate the TextView
        convertView.findViewById<View>(R.id.separator).visibility = View.VISIBLE
        // Out-of-range positions keep whatever text the recycled row already had.
        if (position >= 0 && position < items.size) {
            val key = items[position]
            // Items are keys, localized to the device default locale at bind time.
            listItemText.text = StringUtils.localize(key, Locale.getDefault())
        }

        // hide separator line from last one
        if (position == items.size - 1) {
            // INVISIBLE keeps the last row the same height as the others. The separator is made
            // visible again above because rows are recycled.
            convertView.findViewById<View>(R.id.separator).visibility = View.INVISIBLE
        }
        return convertView
    }
}
