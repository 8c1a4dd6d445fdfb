/*
 * Shows a possibly null list of KardiaPlusListItemImages, one inflated row per element, and treats
 * a null list as empty. Each bind hands the holder a new KardiaPlusListItemImages built from the
 * element at that position.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ui.viewholder.KardiaPlusImagesViewHolder
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.kardiav2.model.profile.KardiaPlusListItemImages

class KardiaPlusImagesAdapter(private val kardiaPlusListItemsImages: List<KardiaPlusListItemImages>?) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // Binding is skipped when the list is null or the position is past its end. The cast holds
    // because onCreateViewHolder only creates KardiaPlusImagesViewHolder.
    if (kardiaPlusListItemsImages != null && kardiaPlusListItemsImages.size > position) {
      (holder as KardiaPlusImagesViewHolder).bind(KardiaPlusListItemImages(
        kardiaPlusListItemsImages.get(
          position
        )
      ))
    }
  }

  override fun getItemCount(): Int {
    return if (kardiaPlusListItemsImages != null) kardiaPlusListItemsImages.size else 0
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    var mInflater = LayoutInflater.from(parent.context)
    return KardiaPlusImagesViewHolder(
      mInflater.inflate(LayoutIds2.kardiaPlusListItemImages, parent, false)
    )
  }
}
