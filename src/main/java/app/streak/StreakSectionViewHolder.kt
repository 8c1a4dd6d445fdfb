/*
 * Fills a streak card from the view model's streak data with a heading chosen by how the streak
 * began and a horizontal row of month cells. The init block sets up the row's layout and spacing,
 * then calls updateStreaks, which can run again later. updateStreaks pairs month labels with state
 * codes 0, 1 or 2 by index and feeds the list to a StreakAdapter created on first use.
 */
package app.streak

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding2.CardListBinding2
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.ui.chat.viewmodel.GenericViewModel

class StreakSectionViewHolder(
    val binding: CardListBinding2,
    private val viewModel: GenericViewModel
) : RecyclerView.ViewHolder(binding.root) {

    private var recyclerView: RecyclerView? = null
    private var adapter: StreakAdapter? = null

    init {
        val gridLayoutManager: RecyclerView.LayoutManager =
            LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView = binding.listView
        recyclerView?.setLayoutManager(gridLayoutManager)


        recyclerView?.addItemDecoration(SpacingDecoration(itemView.context))


        // This runs after the layout manager and decoration are set, so the first adapter attaches
        // to a list that is already configured.
        updateStreaks()
    }

    fun updateStreaks() {
        try {
            val streakData = viewModel.streak?.value
            val streakCountDisplay = streakData?.streakCountDisplay
            val streak = streakData?.streakDisplay
            val streakList = ArrayList<StreakItems>()

            binding.actionButton.text = if (UserProfile.load().isBasic) AliveECGApp.getAppContext().getString(StringResources.streakActionBasic) else AliveECGApp.getAppContext().getString(StringResources.streakActionDefault)
            streak?.let {
                // The card's visibility is only set when both sequences are non-empty, and nothing
                // here hides it again. For states [2, 0, 1], indexOf(1) is 2 and the entry before
                // it is 0, so the started texts show. For [2, 2, 1] the ongoing texts show. With
                // no 1 present, indexOf gives -1 and the first test fails.
                if (it.isNotEmpty() && streakCountDisplay?.isNotEmpty() == true) {
                    // A current month right after an unchecked one, or a first month that is current with a count of one
                    if (((it.indexOf(1) - 1) >= 0 && it[it.indexOf(1) - 1] == 0)
                        || (it.first() == 1 && streakCountDisplay.first() == 1)
                    ) {
                        binding.subtitleView.text =
                            AliveECGApp.getAppContext().getString(StringResources.streakStartedSubtitle)
                        binding.titleView.text =
                            AliveECGApp.getAppContext().getString(StringResources.streakStartedTitle)
                    } else {
                        binding.subtitleView.text =
                            AliveECGApp.getAppContext().getString(StringResources.streakOngoingSubtitle)
                        binding.titleView.text =
                            AliveECGApp.getAppContext().getString(StringResources.streakOngoingTitle)
                    }
                    binding.container.visibility = View.VISIBLE
                }
            }
            streakCountDisplay?.let {
                // Reads the state at each label's index. A state sequence shorter than the labels
                // throws here and ends in the catch, after the heading has already been set.
                for (index in streakCountDisplay.indices) {
                    val monthName = streakCountDisplay[index].toString()

                    // Codes other than 0, 1 and 2, or a null state sequence, add no cell, so the
                    // row can hold fewer cells than labels.
                    when (streak?.get(index)) {
                        0 -> streakList.add(StreakItems(monthName, StreakState.StreakUnchecked))
                        1 -> streakList.add(StreakItems(monthName, StreakState.StreakCurrent))
                        2 -> streakList.add(StreakItems(monthName, StreakState.StreakChecked))
                    }
                }
            }


            // An empty result leaves any existing adapter showing its previous list.
            if (streakList.isNotEmpty()) {
                if (adapter == null) {
                    // First time: create adapter and submit list
                    adapter = StreakAdapter()
                    recyclerView?.setAdapter(adapter)
                    adapter?.submitList(streakList)
                } else {
                    // Subsequent updates: submit the new list and refresh
                    adapter?.submitList(streakList)
                    adapter?.notifyDataSetChanged()
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
