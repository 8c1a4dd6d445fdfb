/*
 * Turns Ask-Kardia chat responses into a row of query chips inside a RecyclerView item.
 * observeChips listens to a LiveData of responses, collects button texts from matching messages
 * and hands them to bindChips, which rebuilds the chip view, while bindCallback wires the chip
 * view's tap callback separately.
 */
package app.diary.holders

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding2.AskKardiaChipScrollBinding
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.AskMessageSendAndReceiveResponse
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.ResponseMessage
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.data.AskKardiaQueryChip
import com.evdabex.aliveecg.kardiav2.ui.chat.view.AskKardiaQueryChipView

class AskKardiaQueryViewHolder(val binding: AskKardiaChipScrollBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bindCallback(callback: AskKardiaQueryChipView.QueryCallback) {
        binding.queryChips.setCallBack(callback)
    }

    fun bindChips(askKardiaQueryItems: MutableList<AskKardiaQueryChip>, pillsResponseMessage: ResponseMessage?) {
        // Existing chips are cleared first, so rebinding a recycled holder or receiving a new
        // value replaces the chips instead of appending to them.
        binding.queryChips.removeAllViews()
        binding.queryChips.showChips(askKardiaQueryItems, pillsResponseMessage)
    }

    fun observeChips(
        askKardiaSuggestionsLiveData: MutableLiveData<AskMessageSendAndReceiveResponse>,
        viewLifecycleOwner: LifecycleOwner
    ) {
        // Each emission rebuilds the list from scratch, and with no AskKardiaIngress message the
        // view gets an empty list and a null message.
        askKardiaSuggestionsLiveData.observe(viewLifecycleOwner) { response: AskMessageSendAndReceiveResponse ->
            var chipResponseMessage: ResponseMessage? = null
            val chipList: MutableList<AskKardiaQueryChip> = mutableListOf()

            // the last matching message wins
            response.messages.forEach { responseMessage ->
                if (responseMessage != null &&
                    responseMessage.contentType == "AskKardiaIngress"
                ) {
                    chipResponseMessage = responseMessage
                    // Buttons from every matching message are added, so two matches with two
                    // buttons each give four chips; null buttons or texts are skipped.
                    responseMessage.imageResponseCard?.getButtons()?.forEach { imageButton ->
                        imageButton?.text?.let { ktxt ->
                            chipList.add(AskKardiaQueryChip(title = ktxt))
                        }
                    }
                }
            }
            bindChips(chipList, chipResponseMessage)
        }
    }
}
