package com.evdabex.fcm

import android.app.Activity
import com.evdabex.aliveecg.deeplink.DeeplinkRouter
import com.evdabex.data.models.fcm.PromoRegistrationRequest
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener
import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.InAppMessage

class PromoClickListener(
    act: Activity,
    promotionCallback: PromoCallback
) : FirebaseInAppMessagingClickListener {
    private var activity: Activity = act
    private var callback: PromoCallback = promotionCallback

    override fun messageClicked(inAppMessage: InAppMessage, action: Action) {
        // Clicks whose URL is null or empty are ignored entirely.
        if (!action.actionUrl.isNullOrEmpty()) {
            // The URL is lowercased before matching, so the scheme checks are case-insensitive;
            // deeplinks are routed with the original URL.
            when (action.actionUrl?.lowercase()) {
                "kardia://cancel" -> callback.onCancel()
                "kardia://ok" -> {
                    // The accept path reads the message's custom data. If action or campaign is
                    // missing or empty, the click is dropped without calling either callback
                    // method.
                    val promoAction = inAppMessage.data?.get("action")
                    val campaign = inAppMessage.data?.get("campaign")
                    if (!promoAction.isNullOrEmpty() && !campaign.isNullOrEmpty()) {
                        callback.onPromoAccepted(
                            PromoRegistrationRequest(
                                promoAction,
                                campaign
                            )
                        )
                    }
                }
                else -> {
                    action.actionUrl?.let {
                        DeeplinkRouter.handleUrl(it, activity)
                    }
                }
            }
        }
    }
}
