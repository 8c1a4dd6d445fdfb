/*
 * Shows a row of tappable query chips and reports taps to a caller and to analytics. showChips
 * inflates one ImageTextLayoutBinding per chip into this layout and records an impression event
 * for the shared ResponseMessage, guarded by a preference flag keyed on its notificationId. Every
 * chip routes clicks to onQueryChipClicked, which reads the title back from the clicked view,
 * passes it to the callback and logs a click event.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.view

import analytics.AnalyticsTracker
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import app.ui.binding2.ImageTextLayoutBinding
import com.evdabex.aliveecg.AppPreferencesActivity
import app.attrs.ViewIds
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.ResponseMessage
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.data.AskKardiaQueryChip

class AskKardiaQueryChipView constructor (context: Context, attrs: AttributeSet?) : LinearLayoutCompat(context, attrs){

    /**
     * Stays null until setCallBack is called; taps then still send the click event but reach no
     * listener.
     */
    private var callback: QueryCallback? = null

    interface QueryCallback {
        fun onQuerySelected(query: String)
    }

    fun setCallBack(callback: QueryCallback?) {
        this.callback = callback
    }

    /**
     * The query text comes from the clicked view, not the chip data, so the view passed in must
     * contain ViewIds.titleText or the non-null assertion throws.
     */
    private fun onQueryChipClicked(view: View, message: ResponseMessage?) {
        val titleView: TextView = view.findViewById(ViewIds.titleText)!!
        callback?.onQuerySelected(titleView.text.toString())

        // The callback has already run, so a null message skips only analytics, never the
        // selection.
        if (message != null) {
            AnalyticsTracker.trackEmberNotification(
                "EmberCardsCampaignClick",
                message.notificationId,
                message.campaignId,
                message.campaignName,
                message.module,
                message.contentType,
                message.segmentationId,
                mapOf("Ask Pill Query" to titleView.text.toString())
            )
        }
    }

    fun showChips(chipList: List<AskKardiaQueryChip>, pillsResponseMessage: ResponseMessage?) {
        // The impression is tracked only once per notification
        if (pillsResponseMessage != null) {
            // The flag is set before the event is sent, so a later call with the same
            // notificationId sends no second impression.
            if (!AppPreferencesActivity.isSettingEnabled(pillsResponseMessage.notificationId)){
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
        }
        // Chips are appended without removing existing children, so three chips added to a row of
        // two give five.
        for (i in chipList.indices) {
            val binding = ImageTextLayoutBinding.inflate(
                LayoutInflater.from(context), this,
                false
            );
            binding.title.text = chipList[i].title
            // Every chip shares the same message. The click handler receives contentLayout, so
            // the title (ViewIds.titleText) lies inside it.
            binding.contentLayout.setOnClickListener { v -> onQueryChipClicked(v, pillsResponseMessage) }
            addView(binding.root)
        }
    }
}
