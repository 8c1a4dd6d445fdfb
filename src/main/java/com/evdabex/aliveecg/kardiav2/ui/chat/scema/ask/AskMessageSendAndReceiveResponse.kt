package com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask

import com.google.gson.annotations.SerializedName

/**
 * One chat entry: server fields under explicit JSON keys, plus flags and feedback state held
 * alongside them.
 */
class AskMessageSendAndReceiveResponse {
    private var sentMessage: String? = null
    private var isMsgReceived: Boolean = false
    private var isTitleMode: Boolean = false
    var isFeedBackResponse: Boolean = false
    var isFromBackGround: Boolean = false
    var isShowProgressBar: Boolean = false
    /**
     * Feedback type and status start as empty strings, not null.
     */
    private var feedbackType = ""
    private var feedbackStatus = ""

    @SerializedName("metadata")
    var askResponseMetadata: AskResponseMetadata? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("agreementCompleted")
    var agreementCompleted: Boolean? = null

    @SerializedName("askKardiaHint")
    var askKardiaHint: String? = null

    @SerializedName("messages")
    private var messages: ArrayList<ResponseMessage> = ArrayList()

    /**
     * Holds the feedback id, which getFeedBackId and getFeedbackMessage both return.
     */
    private var feedbackId: String? = null
    private var titleMessage: String? = null
    var position: Int? = null

    fun addMessage(message: ResponseMessage) {
        messages.add(message)
    }

    fun getSentMessage(): String? = sentMessage

    fun setSentMessage(sentMessage: String) {
        this.sentMessage = sentMessage
    }

    fun isReceivedMessage(): Boolean = isMsgReceived

    fun setIsReceivedMessage(isMessageReceived: Boolean) {
        isMsgReceived = isMessageReceived
    }

    fun isTitleMode(): Boolean = isTitleMode

    fun setIsTitleMode(isTitleMode: Boolean) {
        this.isTitleMode = isTitleMode
    }

    fun getFeedBackType(): String = feedbackType

    fun setFeedBackType(type: String) {
        feedbackType = type
    }

    fun getFeedBackStatus(): String = feedbackStatus

    fun setFeedBackStatus(type: String) {
        feedbackStatus = type
    }

    fun getFeedBackId(): String? = feedbackId

    fun setFeedBackId(feedbackMessage: String) {
        feedbackId = feedbackMessage
    }

    fun getFeedbackMessage(): String? = feedbackId

    /**
     * Returns the backing list itself, so later addMessage calls show through it.
     */
    fun getMessages(): List<ResponseMessage> = messages

    /**
     * Replaces the backing list; addMessage then appends to the list passed in.
     */
    fun setMessages(messages: ArrayList<ResponseMessage>) {
        this.messages = messages
    }

    fun getTitleMessage(): String? = titleMessage

    fun setTitleMessage(titleMsg: String) {
        titleMessage = titleMsg
    }
}
