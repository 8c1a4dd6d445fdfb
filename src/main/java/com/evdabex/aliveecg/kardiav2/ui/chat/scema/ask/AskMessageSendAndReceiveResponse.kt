/*
 * A chat message model used by Gson for the ask endpoint. It also carries the local display flags
 * for each message. The annotated fields map JSON keys; metadata, for example, fills
 * askResponseMetadata. messages starts as an empty list so addMessage can append without a null
 * check.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask

import com.google.gson.annotations.SerializedName

class AskMessageSendAndReceiveResponse {
    var sentMessage: String? = null
    var isReceivedMessage: Boolean = false
    var isTitleMode: Boolean = false
    var isFeedBackResponse: Boolean = false
    var isFromBackGround: Boolean = false
    var isShowProgressBar: Boolean = false
    var feedBackType = ""
    var feedBackStatus = ""

    @SerializedName("metadata")
    var askResponseMetadata: AskResponseMetadata? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("agreementCompleted")
    var agreementCompleted: Boolean? = null

    @SerializedName("askKardiaHint")
    var askKardiaHint: String? = null

    @SerializedName("messages")
    var messages: ArrayList<ResponseMessage> = ArrayList()

    var feedBackId: String? = null
    var titleMessage: String? = null
    var position: Int? = null

    fun addMessage(message: ResponseMessage) {
        messages.add(message)
    }

    /**
     * Returns the feedback id, not the text of a message.
     */
    fun getFeedbackMessage(): String? = feedBackId
}
