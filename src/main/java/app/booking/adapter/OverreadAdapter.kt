/*
 * Shows clinician overread items in a RecyclerView. Items flagged sticky render as section title
 * rows, and the others render as overread rows with a report date, a statement, and select and
 * report buttons. The view type comes from the sticky flag, onCreateViewHolder inflates the
 * matching binding, and onBindViewHolder dispatches on the holder class, reading titles from the
 * same item list. Each item carries its own selection state and callbacks: a holder reads the
 * state through isSelected, installs a setSelected callback to repaint later, and forwards button
 * taps to onItemSelected or onViewReport.
 */
package app.booking.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.attrs.StringResIds
import app.ui.binding.OverreadItemBinding
import app.ui.binding.SectionHeaderBinding
import com.evdabex.telekardia.models.clinicianreview.OverreadDataItem
import com.evdabex.telekardia.utils.AppUtils
import app.ui.decoration.SpacingItemDecoration.StickyHeaderAdapter

class OverreadAdapter(private val items: List<OverreadDataItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderAdapter {

    companion object {
        private const val STICKY_HEADER = 1000
        private const val NORMAL_ITEM = 1001
    }

    inner class OverreadHeaderViewHolder(private val binding: SectionHeaderBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bindTitle(title:String){
            binding.titleText.setText(title)
        }
    }

    class OverreadItemViewHolder(private val binding: OverreadItemBinding) : RecyclerView.ViewHolder(binding.root) {

        private var boundItem: OverreadDataItem? = null

        fun bind(item: OverreadDataItem) {
            // Set first so that the setSelected callback below, and any older ones, compare
            // against the item now shown; a callback left on an item this holder no longer shows
            // does nothing.
            boundItem = item

            val overreadData = item.overreadData
            // overreadData may be null, in which case both the report date and the statement
            // argument are passed on as null.
            binding.reportDateText.setText(AppUtils.formatDateLongMonth(overreadData?.reportDate))
            binding.statementText.setText(
                binding.root.context.getString(StringResIds.overreadStatementFormat, overreadData?.statement)
            )

            applySelection(item.isSelected(item))

            item.setSelected = { it -> if (boundItem === item) applySelection(it.isSelected(item)) }



            binding.selectButton.setOnClickListener { view ->
                notifySelected(item, view)
            }
            binding.reportButton.setOnClickListener { view ->
                notifyReportClicked(item, view)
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
            private fun notifySelected(item: OverreadDataItem, view: View) {
                item.onItemSelected(item)

            }

            private fun notifyReportClicked(item: OverreadDataItem, view: View) {
                item.onViewReport(item)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == STICKY_HEADER) {
            OverreadHeaderViewHolder(SectionHeaderBinding.inflate(inflater, parent, false))
        } else {
            OverreadItemViewHolder(OverreadItemBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is OverreadHeaderViewHolder) {
            holder.bindTitle(item.title)
        } else if (holder is OverreadItemViewHolder) {
            holder.bind(item)
        }
    }

    override fun getHeaderTitle(pos: Int): String {
        return items[pos].title
    }

    /**
     * Same rule as the record list: position 0, or a title change from the previous position,
     * starts a section, so titles [A, A, B] give true, false, true.
     */
    override fun isSectionStart(pos: Int): Boolean {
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
