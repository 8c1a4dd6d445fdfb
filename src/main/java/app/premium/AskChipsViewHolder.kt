package app.premium

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding2.AskQueryChipsBinding
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.AskMessageSendAndReceiveResponse
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.ResponseMessage
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.data.AskKardiaQueryChip
import com.evdabex.aliveecg.kardiav2.ui.chat.viewmodel.GenericViewModel
import com.evdabex.aliveecg.kardiav2.ui.history.HealthHistoryFragment
import sdk.ekg.repository.observeWhileAttached

/**
 * The Ask Kardia query pills of the history tab, taken from the buttons of the campaign's
 * AskKardiaIngress messages. A tapped pill goes to the fragment, which opens the chat with it.
 */
class AskChipsViewHolder(
    private val binding: AskQueryChipsBinding,
    historyFragment: HealthHistoryFragment
) : RecyclerView.ViewHolder(binding.root) {

    init {
        binding.queryChip.setCallBack(historyFragment)
        val emberCampaign = ViewModelProvider(historyFragment.requireActivity())[GenericViewModel::class.java].emberCampaign
        // Observed only while the row is attached, so discarded holders do not stay registered.
        val observer = Observer<AskMessageSendAndReceiveResponse> { response ->
                var chipMessage: ResponseMessage? = null
                val chips = mutableListOf<AskKardiaQueryChip>()
                response.messages.forEach { message ->
                    if (message != null && message.contentType == "AskKardiaIngress") {
                        chipMessage = message
                        message.imageResponseCard?.getButtons()?.forEach { button ->
                            button?.text?.let { chips.add(AskKardiaQueryChip(title = it)) }
                        }
                    }
                }
                binding.queryChip.removeAllViews()
                binding.queryChip.showChips(chips, chipMessage)
            }
        binding.root.observeWhileAttached(emberCampaign, historyFragment.viewLifecycleOwner, observer)
    }
}
