/*
 * Wraps a card item view for the recycler list and hooks its action button so that each click,
 * delivered through ClickListener.doClick, asks the shared view model to apply its filters.
 */
package app.soldatec.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding2.CardItemBinding
import app.util2.ClickListener
import com.evdabex.aliveecg.kardiav2.ui.history.soldatec.SoldaTecViewModel

class KardiaCareUpsellViewHolder(
    private val binding: CardItemBinding,
    val soldaTecViewModel: SoldaTecViewModel): RecyclerView.ViewHolder(binding.root) {

    init {

        binding.actionButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                soldaTecViewModel.applyFilters()
            }

        })
    }

}
