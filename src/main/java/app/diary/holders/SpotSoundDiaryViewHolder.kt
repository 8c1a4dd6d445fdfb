/*
 * Binds one stethoscope recording to a diary row: recording time, tags as chips, an optional note,
 * an overread status panel and a save-status label. The overread state picks the panel's text and
 * whether tapping opens the analysis report. The view model's save state picks the status text and
 * icon. Each branch sets visibility itself because rows are recycled between items.
 */
package app.diary.holders

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evdabex.telekardia.utils.AppUtils
import analytics.ChipFactory
import app.ui.binding2.SpotSoundItemBinding
import app.util2.ClickListener
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel
import com.evdabex.aliveecg.kardiav2.model.diary.SpotSoundDiaryItem
import com.evdabex.data.models.OverreadState
import com.evdabex.overread.AnalysisReportActivity

class SpotSoundDiaryViewHolder(private val binding: SpotSoundItemBinding) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Opens the report screen for the given order; the id may be null and is passed on unchanged,
     * and the steth flag is always true here.
     */
    private fun startReportActivity(overReadPublicId: String?) {
        val bundle = Bundle()
        bundle.putString("order_public_id", overReadPublicId)
        bundle.putBoolean("is_steth_order", true)

        val intent = Intent(itemView.context, AnalysisReportActivity::class.java)
        intent.putExtras(bundle)
        itemView.context.startActivity(intent)
    }

    fun bind(item: SpotSoundDiaryItem,mainActivityViewModel: MainActivityViewModel) {
        item.tags?.let { ChipFactory.addTagChips(itemView.context, binding.stethIOChipGroupTags, it) }
        binding.recordingTimeText.text = item.recordingTime

        // The price string fills the placeholder in the pending title.
        val priceTag = AppUtils.displayPrice()

        when(item.overreadState){
            // Pending, paid and awaiting-payment states share one text; the detail view is hidden
            // and the click listener cleared, so a recycled row cannot open a report.
            OverreadState.AWAITING_OVERREAD, OverreadState.PAID, OverreadState.WAITING_FOR_PAYMENT ->{
                binding.overreadTitleText.text = itemView.context.getString(StringResources.overreadPendingTitle, priceTag)
                binding.overreadSubtitleText.text = itemView.context.getString(StringResources.overreadPendingSubtitle)

                binding.overreadLayout.visibility = View.VISIBLE
                binding.overreadDetailView.visibility = View.GONE
                binding.overreadLayout.setOnClickListener(null)
            }
            // Only a complete overread gets a listener, and that listener opens the report for
            // this item's order id.
            OverreadState.COMPLETE -> {
                binding.overreadLayout.visibility = View.VISIBLE
                binding.overreadTitleText.text = itemView.context.getString(StringResources.overreadCompleteTitle)
                binding.overreadSubtitleText.text = itemView.context.getString(StringResources.overreadCompleteSubtitle)

                binding.overreadLayout.setOnClickListener(object : ClickListener() {
                    override fun doClick(v: View) {
                        startReportActivity(item.orderId)
                    }
                })
            }
            else -> binding.overreadLayout.visibility = View.GONE
        }


        // The note is shown with its label prefix only when it is non-null and non-empty;
        // otherwise the view is hidden.
        binding.noteText.apply {
            val note = item.stethIORecordingEntity?.notes
            if (note != null && note.isNotEmpty()){
                val text = itemView.context.getString(StringResources.noteLabel) + ": " + item.stethIORecordingEntity?.notes
                this.text = text
                this.visibility = View.VISIBLE
            }else{
                this.visibility = View.GONE
            }
        }
        if (item.tags != null && item.tags?.isNotEmpty() == true) {
            binding.stethIOChipGroupTags.visibility = View.VISIBLE
            // Existing chips, from an earlier bind or from the call at the top of bind, are
            // removed first so each tag appears once.
            binding.stethIOChipGroupTags.removeAllViews()
            item.tags?.let {
                ChipFactory.addTagChips(itemView.context, binding.stethIOChipGroupTags, it)
            }
        }else{
            binding.stethIOChipGroupTags.visibility = View.GONE
        }

        // The save state comes from the view model using both the recording entity and the order
        // id. A device save clears the text and icon, while saving and saved show text with an
        // icon in the right-hand position. Any other state leaves the label as it was.
        when(mainActivityViewModel.getSaveState(item.stethIORecordingEntity, item.orderId)){
            MainActivityViewModel.RecordSaveState.SAVED_TO_DEVICE -> {
                binding.saveStatusText.text =  ""
                binding.saveStatusText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)

            }
            MainActivityViewModel.RecordSaveState.SAVING -> {
                binding.saveStatusText.text =  itemView.context.getString(StringResources.saving)
                binding.saveStatusText.setCompoundDrawablesWithIntrinsicBounds(null,null,binding.root.context.getDrawable(
                    DrawableResources.savingIcon),null)
            }
            MainActivityViewModel.RecordSaveState.SAVED -> {
                binding.saveStatusText.text =  itemView.context.getString(StringResources.saved)
                binding.saveStatusText.setCompoundDrawablesWithIntrinsicBounds(null,null,binding.root.context.getDrawable(
                    DrawableResources.savedIcon),null)
            }
            else -> {}
        }
    }
}
