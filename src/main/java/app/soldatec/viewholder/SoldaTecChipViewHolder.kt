package app.soldatec.viewholder

import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import analytics.ChipFactory
import analytics.ViewUtils
import app.ui.binding2.TagsPanelBinding
import com.evdabex.aliveecg.kardiav2.ui.history.soldatec.SoldaTecViewModel
import com.evdabex.data.models.soldatec.ChipFilter
import com.google.android.material.chip.Chip
import app.util2.ClickListener

/**
 * Shows the active filter chips. A chip's close icon finds its ChipFilter only by matching text.
 */
class SoldaTecChipViewHolder(
    private val binding: TagsPanelBinding, private val soldaTecViewModel: SoldaTecViewModel
) : RecyclerView.ViewHolder(binding.root) {


    fun bind(
        filteredData: List<ChipFilter>, onClearClick: () -> Unit, onChipClick: (ChipFilter) -> Unit
    ) {
        // The holder is reused across binds, so old chips are cleared first; otherwise each bind
        // would add another set.
        binding.chipGroupSoldaTec.removeAllViewsInLayout()

        // Show empty text if no chips
        ViewUtils.setViewHidden(
            view = binding.tvNoFilter, hidden = filteredData.isEmpty().not()
        )

        // Hide the buttons group if no chips
        ViewUtils.setViewHidden(
            view = binding.groupBottom, hidden = filteredData.isEmpty()
        )

        // Hide the chip group if no chips
        ViewUtils.setViewHidden(
            view = binding.chipGroupSoldaTec, hidden = filteredData.isEmpty()
        )

        // Add chips to the chip group
        ChipFactory.addTextChips(
            context = itemView.context,
            chipGroup = binding.chipGroupSoldaTec,
             chipTexts = filteredData.map {
                it.text
            }
        )

        // Every child is cast to Chip, so the group must hold only chips from addTextChips; any
        // other view throws ClassCastException.
        binding.chipGroupSoldaTec.children.map {
            it as Chip
        }.forEach {
            it.setOnCloseIconClickListener { view ->
                onChipCloseIconClick(chip = it, onChipClick = onChipClick, view = view)
            }
        }

        // Set the click listener for the action button
        binding.actionButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                onClearClick()
            }
        })
    }

    /**
     * Handles the click event of the chip close icon.
     *
     * @param chip The chip that was clicked.
     * @param onChipClick Callback function to handle chip click events.
     * @param view The view associated with the click event.
     */
    private fun onChipCloseIconClick(
        chip: Chip, onChipClick: (ChipFilter) -> Unit, view: View
    ) {
        // The chip carries only its text, so the first filter with equal text wins. If none
        // matches, the close click does nothing.
        val chipFilter =
            soldaTecViewModel.activeChipFilters.firstOrNull { it.text == chip.text }
        if (chipFilter != null) {
            onChipClick(chipFilter)
        }
    }
}
