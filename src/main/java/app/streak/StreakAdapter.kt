/*
 * Turns a list of month streak entries into cells that show a label and are styled by their state.
 * ListAdapter diffs each submitted list with the callback below. onCreateViewHolder inflates a
 * cell binding, and onBindViewHolder passes the entry at that position to the holder, which sets
 * the text color and background.
 */
package app.streak

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding2.HistoryFragmentInjector
import com.evdabex.aliveecg.DrawableResources
import app.attrs.StringIds
import com.evdabex.telecommunication.ColorIds
class StreakAdapter : ListAdapter<StreakItems, RecyclerView.ViewHolder>(DIFF_CALLBACK) {
    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<StreakItems>() {
            // Identity is full data-class equality, so an entry whose state changed counts as a
            // different item (a removal plus an insertion), not a change in place.
            override fun areItemsTheSame(oldItem: StreakItems, newItem: StreakItems): Boolean {
                return oldItem == newItem
            }

            // This is only reached for items that are already equal, so comparing the label alone
            // always yields true here.
            override fun areContentsTheSame(oldItem: StreakItems, newItem: StreakItems): Boolean {
                return oldItem.monthlyStreak == newItem.monthlyStreak
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = HistoryFragmentInjector.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return StreakViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val streak = getItem(position)
        (holder as StreakViewHolder).bind(streak)
    }

    inner class StreakViewHolder(
        private val binding: HistoryFragmentInjector
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(streakItems: StreakItems) {
            val text = binding.streakText
            text.text = streakItems.monthlyStreak

            // Every branch sets both the text color and the background, so a recycled cell never
            // keeps the previous entry's style. A new StreakState subclass would need its own
            // branch in this exhaustive when.
            when (streakItems.streakState) {
                StreakState.StreakUnchecked -> {
                    text.setTextColor(ContextCompat.getColor(text.context, ColorIds.streakBaseColor))
                    binding.background.background =
                        ContextCompat.getDrawable(text.context, DrawableResources.streakUncheckedBackground)
                }

                StreakState.StreakCurrent -> {
                    text.setTextColor(ContextCompat.getColor(text.context, StringIds.streakCurrentTextColor))
                    binding.background.background =
                        ContextCompat.getDrawable(text.context, DrawableResources.streakCurrentBackground)
                }

                StreakState.StreakChecked -> {
                    text.setTextColor(ContextCompat.getColor(text.context, ColorIds.streakBaseColor))
                    binding.background.background =
                        ContextCompat.getDrawable(text.context, DrawableResources.streakCheckedBackground)
                }
            }


        }
    }
}
