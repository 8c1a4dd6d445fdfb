/*
 * Displays a flat list of EKG record items in a RecyclerView. Items flagged sticky render as
 * section title rows, and the rest render as record rows with select and graph buttons.
 * getItemViewType picks the layout from the sticky flag, onCreateViewHolder inflates the matching
 * binding, and onBindViewHolder dispatches on the holder class. Selection state lives on each
 * item: a holder reads it through isSelected and installs a setSelected callback so that later
 * changes repaint the row. getHeaderTitle and isSectionStart give titles to the sticky-header
 * decoration by comparing neighbouring items.
 */
package app.booking.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.attrs.StringResIds
import app.ui.binding.EkgRecordItemBinding
import app.ui.binding.SectionHeaderBinding
import com.evdabex.telekardia.models.ekgrecords.EkgRecordItem
import com.evdabex.telekardia.utils.AppUtils
import app.ui.decoration.SpacingItemDecoration.StickyHeaderAdapter

class EkgRecordAdapter(private val items: List<EkgRecordItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderAdapter {

    companion object {
        /**
         * View type ids returned by getItemViewType and checked in onCreateViewHolder; any value
         * other than STICKY_HEADER yields a record row.
         */
        private const val STICKY_HEADER = 1000
        private const val NORMAL_ITEM = 1001
    }

    inner class TitleViewHolder(private val binding: SectionHeaderBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bindTitle(title: String) {
            binding.titleText.setText(title)
        }
    }

    class EkgRecordViewHolder(private val binding: EkgRecordItemBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The item this holder currently shows; holders are reused for other positions, so
         * callbacks installed on earlier items check it before touching the views.
         */
        private var boundItem: EkgRecordItem? = null

        fun bind(item: EkgRecordItem) {

            // Record rows require a non-null ecgDetails; the !! throws otherwise.
            val ekgDetails = item.ecgDetails!!

            val recordedDate = ekgDetails.recordedDate

            binding.statusText.setText(ekgDetails.ecgStatus)

            binding.recordedDateText.setText(AppUtils.formatDateAndTime(itemView.context, recordedDate))
            binding.divider.setVisibility(View.GONE)

            binding.bpmText.setText(
                itemView.context.getString(
                    StringResIds.beatsPerMinuteFormat,
                    ekgDetails.ecgBeatsPerMinute
                )
            )
            // ecgColorString must be a string Color.parseColor accepts, such as "#FF0000";
            // otherwise it throws IllegalArgumentException.
            binding.colorBar.setBackgroundColor(Color.parseColor(ekgDetails.ecgColorString))


            binding.divider.setVisibility(View.GONE)
            applySelection(item.isSelected(item))

            boundItem = item
            // Identity check: once this holder is rebound from item A to item B, A's old callback
            // finds boundItem is B and does nothing, so it cannot repaint B's row.
            item.setSelected = { it -> if (boundItem === item) applySelection(it.isSelected(item)) }

            binding.selectButton.setOnClickListener { view ->
                notifySelected(item, view)
            }
            binding.graphButton.setOnClickListener { view ->
                notifyGraphClicked(item, view)
            }
        }

        private fun applySelection(isSelected: Boolean) {
            if (isSelected) {
                binding.selectedView.visibility = View.VISIBLE
                binding.unselectedView.visibility = View.GONE
            } else {
                binding.selectedView.visibility = View.GONE
                binding.unselectedView.visibility = View.VISIBLE
            }
        }

        companion object {
            private fun notifySelected(item: EkgRecordItem, view: View) {
                item.onItemSelected(item)

            }

            private fun notifyGraphClicked(item: EkgRecordItem, view: View) {
                item.onClickGraph(item)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == STICKY_HEADER) {
            TitleViewHolder(SectionHeaderBinding.inflate(inflater, parent, false))
        } else {
            EkgRecordViewHolder(EkgRecordItemBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is TitleViewHolder) {
            holder.bindTitle(item.title)
        } else if (holder is EkgRecordViewHolder) {
            holder.bind(item)
        }
    }

    override fun getHeaderTitle(pos: Int): String {
        return items[pos].title
    }

    override fun isSectionStart(pos: Int): Boolean {
        // A section starts at position 0 or wherever the title differs from the previous item's
        // title; titles [Jan, Jan, Feb] give true, false, true.
        return pos == 0 || getHeaderTitle(pos) != getHeaderTitle(pos - 1)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        return if (items[position].sticky) {
            STICKY_HEADER
        } else{
            NORMAL_ITEM
        }

    }

}
