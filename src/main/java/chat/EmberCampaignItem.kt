package chat

import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.AskMessageSendAndReceiveResponse

/**
 * A campaign carousel row of the chat list, holding the response whose campaign cards it shows.
 */
class EmberCampaignItem(val emberCampaignData: AskMessageSendAndReceiveResponse)
