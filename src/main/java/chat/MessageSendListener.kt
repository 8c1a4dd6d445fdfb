package chat

import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.AskMessageSendAndReceiveResponse
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.CreateFeedback
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.UpdateFeedback

/**
 * What the chat's message views ask of the screen that hosts the conversation: sending, feedback,
 * and which positions were already animated or answered.
 */
interface MessageSendListener {
    fun onCreateFeedback(
        createFeedback: CreateFeedback,
        position: Int,
        askMessageSendAndReceiveResponse: AskMessageSendAndReceiveResponse
    )

    fun onUpdateFeedback(
        updateFeedback: UpdateFeedback,
        position: Int,
        askMessageSendAndReceiveResponse: AskMessageSendAndReceiveResponse
    )

    fun isFeedbackEnabled(): Boolean

    fun sendBackgroundMessage(messageToSend: String, messagetoDisplay: String, isCustom: Boolean)

    fun addClickedPosition(position: Int)

    fun getClickedPositions(): ArrayList<Int>

    fun addShownPosition(position: Int)

    fun getShownPositions(): ArrayList<Int>

    fun setAnimationCompleted(value: Boolean)

    fun isAnimationCompleted(): Boolean

    fun scrollToLastMessage()
}
