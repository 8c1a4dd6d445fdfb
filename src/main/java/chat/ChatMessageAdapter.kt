/*
 * Shows an Ask chat as a RecyclerView list backed by one ArrayList of mixed items. Chat responses
 * become message, received-group or title rows, and EmberCampaignItem wrappers become card
 * carousel rows. Every position reports its own view type, so onCreateViewHolder reads the item at
 * that index to pick the layout, and onBindViewHolder casts the holder to match. addResponse and
 * setEmberCampaignData only append to the list and notify the new index. A received answer first
 * clears the progress flag on all earlier responses.
 */
package chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.evdabex.aliveecg.LayoutIds
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.AskMessageSendAndReceiveResponse
import com.evdabex.aliveecg.kardiav2.ui.chat.ui.AskChatMultipleMessageGroupView
import com.evdabex.aliveecg.kardiav2.ui.chat.ui.ChatProgressBar
import app.adapters.DiaryAdapter
import app.diary.holders.CardCarouselHolder
import chat.MessageSendListener
import logging.Logger2

class ChatMessageAdapter(
    private val activity: FragmentActivity,
    private val messageSendListener: MessageSendListener,
    private val recyclerView: RecyclerView,
    private val emberCampaignClickListener: DiaryAdapter.Listener,
    private val horizontalScrollListener: CardCarouselHolder.CardActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds AskMessageSendAndReceiveResponse and EmberCampaignItem objects; it is public, so code
     * that changes it from outside must also make the matching notify call.
     */
    val messages: ArrayList<Any> = ArrayList()
    private var draftText: String = ""

    private val context: Context get() = activity

    /**
     * One inflated layout carries the sent bubble, the received group, the title and the progress
     * bar, so each bind path sets which of them is shown.
     */
    inner class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: RelativeLayout = view.findViewById(ResourceIds.messageContainer)
        val messageGroup: AskChatMultipleMessageGroupView = view.findViewById(ResourceIds.messageGroup)
        val titleView: TextView = view.findViewById(ResourceIds.titleText)
        val sentText: TextView = view.findViewById(ResourceIds.sentMessageText)
        val progressBar: ChatProgressBar = view.findViewById(ResourceIds.progressBar)
        val avatarInitial: TextView = view.findViewById(ResourceIds.avatarInitial)
    }

    override fun getItemCount(): Int = messages.size

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val data = messages[position]
        if (data is AskMessageSendAndReceiveResponse) {
            if (!data.isTitleMode) bindMessage(data, holder as MessageViewHolder)
            else bindTitle(data, holder as MessageViewHolder)
        } else if (data is EmberCampaignItem) {
            // The cast holds because onCreateViewHolder chose CardCarouselHolder from this same
            // index; loadHomeCards runs only after the callback, listener, response and module are
            // set.
            val emberHolder = holder as CardCarouselHolder
            emberHolder.setCallback(emberCampaignClickListener)
            emberHolder.actionListener = horizontalScrollListener
            emberHolder.setResponse(data.emberCampaignData)
            emberHolder.setModule("Ask")
            emberHolder.loadHomeCards()
        }
    }

    // Each position gets its own view type, so the item at that index decides the holder.
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // viewType is a position, so for messages = [response, EmberCampaignItem], viewType 1
        // yields a CardCarouselHolder and viewType 0 a MessageViewHolder; any item that is not an
        // EmberCampaignItem gets the chat layout.
        val item = messages[viewType]
        return if (item is EmberCampaignItem) {
            val view = LayoutInflater.from(parent.context)
                .inflate(LayoutIds.emberCampaignItem, parent, false)
            CardCarouselHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(LayoutIds.askChatItem, parent, false)
            MessageViewHolder(view)
        }
    }

    /**
     * Ids equal positions; every add in this class appends, so an existing row keeps its id.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getItemViewType(position: Int): Int = position

    private fun bindMessage(response: AskMessageSendAndReceiveResponse, holder: MessageViewHolder) {
        if (response.isShowProgressBar) {
            holder.progressBar.startPulse()
            holder.progressBar.visibility = View.VISIBLE
        } else {
            holder.progressBar.stopPulse()
            holder.progressBar.visibility = View.GONE
        }
        // Neither received nor feedback means the user's own message: show the sent bubble and
        // hide the received group.
        if (!response.isReceivedMessage && !response.isFeedBackResponse) {
            val msg = response.sentMessage
            if (!msg.isNullOrEmpty()) holder.container.visibility = View.VISIBLE
            holder.messageGroup.visibility = View.GONE
            val name = UserProfile.load().firstName
            if (!name.isNullOrEmpty()) {
                // The avatar shows the first character of the profile first name, so a name
                // starting with 'J' gives 'J'; a null or empty name leaves the previous text.
                holder.avatarInitial.text = name.toCharArray()[0].toString()
            }
            // A null message sets null text; otherwise leading and trailing whitespace is dropped.
            holder.sentText.text = msg?.let { it.trim().toString() }
        } else {

            holder.progressBar.stopPulse()
            holder.progressBar.visibility = View.GONE
            holder.container.visibility = View.GONE
            holder.messageGroup.visibility = View.VISIBLE
            val list_response = response.messages
            if (list_response.isNotEmpty()) {
                // Passes this row's adapter position and the list size, so bindMessages gets both
                // the row index and the total count.
                val newPosition: Int = holder.adapterPosition
                val fm = activity.getSupportFragmentManager()
                holder.messageGroup.bindMessages(
                    list_response,
                    newPosition,
                    response,
                    messageSendListener,
                    fm,
                    messages.size
                )
            }

        }
    }

    private fun bindTitle(data: Any, holder: MessageViewHolder) {
        if (data is AskMessageSendAndReceiveResponse) {
            holder.titleView.text = data.titleMessage
        }
        holder.container.visibility = View.GONE
        holder.messageGroup.visibility = View.GONE
        holder.titleView.visibility = View.VISIBLE
    }

    /**
     * With 3 items, the wrapper lands at index 3, that index is notified, and the list scrolls to
     * it.
     */
    fun setEmberCampaignData(emberCampaignData: AskMessageSendAndReceiveResponse) {
        Logger2.log("setEmberCampaignData")
        messages.add(EmberCampaignItem(emberCampaignData))

        notifyItemInserted(messages.size - 1)
        recyclerView.smoothScrollToPosition(messages.size - 1)
    }

    fun addResponse(response: Any) {
        try {
            if (response is AskMessageSendAndReceiveResponse) {
                if (response.isShowProgressBar) {

                    messages.add(response)
                    // Notified at once: a row added before the list's first layout and notified
                    // after it would be counted twice.
                    notifyItemInserted(messages.size - 1)

                } else {
                    if (response.isReceivedMessage) {
                        // A received answer ends the progress indicator on every earlier message.
                        for (i in messages.indices) {
                            if (messages[i] is AskMessageSendAndReceiveResponse) {
                                val updateProgressBar =
                                    (messages[i] as AskMessageSendAndReceiveResponse)
                                // Responses are changed in place; for [sent with progress] plus a
                                // received answer, the first row's flag turns false,
                                // notifyDataSetChanged rebinds it so its pulse stops, and the
                                // answer is appended at index 1.
                                updateProgressBar.isShowProgressBar = false
                                messages[i] = updateProgressBar
                            }
                        }
                        notifyDataSetChanged()
                    }
                    // Responses that are neither pending nor received are appended here without
                    // clearing any flag.
                    messages.add(response)
                    notifyItemInserted(messages.size - 1)

                }
            }
        } catch (ex: Exception) {
            // Errors are printed and swallowed, so callers never see a failure; arguments that are
            // not responses fall through and add nothing.
            ex.printStackTrace()
        }
    }


    fun hasEmberCampaign(): Boolean {
        // A linear scan that stops at the first EmberCampaignItem; an empty list returns false.
        for (i in messages.indices){
            val data = messages[i]
            if (data is EmberCampaignItem) return true
        }
        return  false
    }
}
