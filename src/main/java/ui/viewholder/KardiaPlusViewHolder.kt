/*
 * Shows one list row with a title, an optional tick and an optional bottom divider. The views are
 * found once, and each bind sets them from a KardiaPlusListItem.
 */
package ui.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.attrs.ViewIds
import com.evdabex.aliveecg.kardiav2.model.profile.KardiaPlusListItem

class KardiaPlusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val title: TextView = itemView.findViewById(ViewIds.kardiaPlusTitle)
    private val imgTick: ImageView = itemView.findViewById(ViewIds.kardiaPlusImgTick)
    private val viewBottomLine: View = itemView.findViewById(ViewIds.kardiaPlusBottomLine)

    /**
     * Both branches of each flag set a visibility explicitly because the holder is reused and
     * would otherwise keep the previous item's state. GONE, unlike INVISIBLE, also removes the
     * view from layout.
     */
    fun bind(kardiaPlusData: KardiaPlusListItem) {
        title.text = kardiaPlusData.title
        // set img tick as GONE / VISIBLE based on the flag.
        if(kardiaPlusData.imgTickVisible){
            imgTick.visibility = View.VISIBLE
        }else{
            imgTick.visibility = View.GONE
        }
        // set view line as GONE / VISIBLE based on the flag.
        if(kardiaPlusData.viewBottomLineVisible){
            viewBottomLine.visibility = View.VISIBLE
        }else{
            viewBottomLine.visibility = View.GONE
        }
    }
}
