/*
 * Works like the images adapter but for KardiaPlusListItem: a null list counts as zero rows, every
 * row uses the kardiaPlusListItem layout, and bind gets a new KardiaPlusListItem built from the
 * element at that position.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ui.viewholder.KardiaPlusViewHolder
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.kardiav2.model.profile.KardiaPlusListItem

class KardiaPlusListAdapter(private val kardiaPlusListItems: List<KardiaPlusListItem>?) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // The holder cast holds because onCreateViewHolder only returns KardiaPlusViewHolder. A null
    // list or a position past the end leaves the row unbound.
    if (kardiaPlusListItems != null && kardiaPlusListItems.size > position) {
      (holder as KardiaPlusViewHolder).bind(KardiaPlusListItem(kardiaPlusListItems[position]))
    }
  }

  override fun getItemCount(): Int {
    return if (kardiaPlusListItems != null) kardiaPlusListItems.size else 0
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    var mInflater = LayoutInflater.from(parent.context)
    return KardiaPlusViewHolder(
      mInflater.inflate(LayoutIds2.kardiaPlusListItem, parent, false)
    )
  }
}
