/*
 * Holds the header image, header text and description views of one list row, found once at
 * construction. On each bind it fills them from a KardiaPlusListItemImages.
 */
package ui.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.attrs.ViewIds
import com.evdabex.aliveecg.kardiav2.model.profile.KardiaPlusListItemImages
import com.facebook.drawee.view.SimpleDraweeView

class KardiaPlusImagesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val headerImage: SimpleDraweeView = itemView.findViewById(ViewIds.kardiaPlusHeaderImage)
    private val headerText: TextView = itemView.findViewById(ViewIds.kardiaPlusHeaderText)
    private val descriptionText: TextView = itemView.findViewById(ViewIds.kardiaPlusDescriptionText)

    /**
     * Overwrites all three views on every call, so a recycled row shows nothing from its previous
     * item; imageHeader is used as a resource id for the drawee view.
     */
    fun bind(kardiaPlusData: KardiaPlusListItemImages) {
        // set the header image
        headerImage.setActualImageResource(kardiaPlusData.imageHeader)
        // set the header text
        headerText.text = kardiaPlusData.txtHeader
        // set the description text
        descriptionText.text = kardiaPlusData.txtDescription
    }
}
