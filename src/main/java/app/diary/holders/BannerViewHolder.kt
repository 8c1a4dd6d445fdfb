/*
 * Shows a home banner image in the diary list and reports its clicks and impressions to analytics.
 * findBanner picks the banner message from a response, and bindBanner fills the image and click
 * handler from it and makes the card visible. Every path without a usable banner hides both the
 * container and the card.
 */
package app.diary.holders

import analytics.AnalyticsTracker
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.adapters.DiaryAdapter
import app.ui.binding2.AvatarCardBinding
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.AskMessageSendAndReceiveResponse
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.ResponseMessage
import timber.log.Timber

class BannerViewHolder(private val binding: AvatarCardBinding) : RecyclerView.ViewHolder(binding.root) {

    // returns the last home banner message
    private fun findBanner(data: AskMessageSendAndReceiveResponse) = data.messages.fold(null as ResponseMessage?) {
        last: ResponseMessage?,
        message: ResponseMessage? ->
        if (message != null && message.module == "HomeBanner" && message.contentType == "Banner")
            message
        else last
    }

    fun bindBanner(data: AskMessageSendAndReceiveResponse, tourItemClickListener: DiaryAdapter.Listener) {
        findBanner(data)?.let { responseMessage ->
            try {
                responseMessage.banner?.let { banner ->
                    binding.avatarImage.setImageURI(Uri.parse(banner.imageUrl))
                    // Each tap passes the message and the banner's action link to the listener and
                    // then logs a click event; clicks are not gated the way impressions are.
                    binding.avatarImage.setOnClickListener {
                        tourItemClickListener.onResponseDisplayed(responseMessage, banner.buttonActionLink)
                        AnalyticsTracker.trackEmberNotification(
                            "EmberCardsCampaignClick",
                            responseMessage.notificationId,
                            responseMessage.campaignId,
                            responseMessage.campaignName,
                            responseMessage.module,
                            responseMessage.contentType,
                            responseMessage.segmentationId,
                            null
                        )
                    }

                    // The impression is logged only when isSettingEnabled returns false for the
                    // notificationId, and markFlagShown is called on that id before the event is
                    // sent.
                    if (!AppPreferencesActivity.isSettingEnabled(responseMessage.notificationId)) {
                        AppPreferencesActivity.markFlagShown(responseMessage.notificationId)
                        AnalyticsTracker.trackEmberNotification(
                            "EmberCardsCampaignImpression",
                            responseMessage.notificationId,
                            responseMessage.campaignId,
                            responseMessage.campaignName,
                            responseMessage.module,
                            responseMessage.contentType,
                            responseMessage.segmentationId,
                            null
                        )
                    }

                    // Both views are set visible explicitly because a recycled holder may have
                    // been hidden by an earlier bind.
                    binding.container.visibility = View.VISIBLE
                    binding.avatarCard.visibility = View.VISIBLE

                } ?: run {
                    binding.container.visibility = View.GONE
                    binding.avatarCard.visibility = View.GONE
                }
            } catch (ex: Exception) {
                Timber.e(ex)
                binding.container.visibility = View.GONE
                binding.avatarCard.visibility = View.GONE
            }
        } ?: run {
            binding.container.visibility = View.GONE
            binding.avatarCard.visibility = View.GONE
        }


    }

}
