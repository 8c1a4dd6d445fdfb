/*
 * Renders suggested query chips inside a LinearLayoutCompat and reports taps to a listener.
 * showChips inflates one chip per item and logs a campaign impression once per notification id,
 * using a flag stored in app preferences. Tapping a chip passes its displayed text to the
 * QueryClickListener set through setCallBack. It also logs a campaign click carrying that text
 * when a response message was supplied with the chips.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.view

import analytics.AnalyticsTracker
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.evdabex.aliveecg.AppIds
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.ResponseMessage
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.data.AskKardiaQueryChip
import databinding.AskKardiaQueryChipBinding

class AskKardiaScreenEmberQueryChipView(context: Context, attrs: AttributeSet?) : LinearLayoutCompat(context, attrs) {

    private var callback: QueryClickListener? = null

    interface QueryClickListener {
        fun onQuerySelected(query: String?)
    }

    fun setCallBack(callback: QueryClickListener?) {
        this.callback = callback
    }

    /**
     * The query is read back from the chip's TextView, so it equals the chip title as shown. The
     * listener is called before analytics; with no listener set, only the analytics event fires.
     */
    private fun onChipClicked(view: View, responseMessage: ResponseMessage?) {
        val queryString = view.findViewById<TextView>(AppIds.chip_text).text.toString()
        callback?.onQuerySelected(queryString)
        if (responseMessage != null) {
            AnalyticsTracker.trackEmberNotification(
                "EmberCardsCampaignClick",
                responseMessage.notificationId,
                responseMessage.campaignId,
                responseMessage.campaignName,
                responseMessage.module,
                responseMessage.contentType,
                responseMessage.segmentationId,
                mapOf("Ask Pill Query" to queryString)
            )
        }
    }

    /**
     * Chips are appended after any children already present, and nothing is removed first.
     */
    fun showChips(chipList: List<AskKardiaQueryChip>, pillsResponseMessage: ResponseMessage?) {
        // Log the impression only once per notification
        if (pillsResponseMessage != null &&
            !AppPreferencesActivity.isSettingEnabled(pillsResponseMessage.notificationId)
        ) {
            // The flag is set before logging, so later calls with the same notificationId skip the
            // impression even if logging fails.
            AppPreferencesActivity.markFlagShown(pillsResponseMessage.notificationId)
            AnalyticsTracker.trackEmberNotification(
                "EmberCardsCampaignImpression",
                pillsResponseMessage.notificationId,
                pillsResponseMessage.campaignId,
                pillsResponseMessage.campaignName,
                pillsResponseMessage.module,
                pillsResponseMessage.contentType,
                pillsResponseMessage.segmentationId,
                null
            )
        }

        chipList.forEach { chip ->
            val chipQueryBinding = AskKardiaQueryChipBinding.inflate(
                LayoutInflater.from(context),
                this,
                false
            )
            chipQueryBinding.chipText.text = chip.title
            // The lambda captures pillsResponseMessage, so each click logs against the message
            // that was passed with this list of chips.
            chipQueryBinding.chipButton.setOnClickListener { v ->
                onChipClicked(v, pillsResponseMessage)
            }
            this.addView(chipQueryBinding.root)
        }
    }
}
