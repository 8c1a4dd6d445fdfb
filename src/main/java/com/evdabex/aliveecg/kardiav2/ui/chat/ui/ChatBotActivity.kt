/*
 * Hosts the Ask chat screen and also serves as PromoCallback for in-app promos. On first creation
 * it adds an AskKardiaFragment built from the launch source extra. Accepting a promo shows a
 * progress dialog and asks InAppMessagingViewModel to register it. The promoResult observer set up
 * in onCreate dismisses that dialog and opens the promo web view when the result has both a url
 * and a jwt.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.ui

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.dialog2.ProgressDialog2
import app.ui.binding2.FragmentHostBinding3
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.data.models.fcm.PromoRegistrationRequest
import com.evdabex.fcm.InAppMessagingWebViewActivity
import com.evdabex.fcm.PromoCallback
import com.evdabex.fcm.viewmodel.InAppMessagingViewModel
import logging.Logger2
import chatmode.ChatMode
import chatmode.ChatModeState

class ChatBotActivity : BaseActivity(), PromoCallback {

    private lateinit var binding: FragmentHostBinding3
    private var viewModel: InAppMessagingViewModel? = null
    /**
     * Starts at 3, the same value onCreate uses when the extra is missing.
     */
    private var chatIconSource: Int = 3

    companion object {
        /**
         * A companion property, so it is shared by every instance in the process; onCreate resets
         * it only when the source is 3.
         */
        var mode = ChatMode.Ask
    }

    private fun launchPromoWebView(url: String, webtoken: String) {
        InAppMessagingWebViewActivity.start(this, url, webtoken)
    }

    override fun onPromoAccepted(promoRegistrationRequest: PromoRegistrationRequest) {
        try {
            // The dialog's tag "promo_registration" matches the one the observer in onCreate
            // dismisses. Exceptions here are logged, not rethrown.
            ProgressDialog2.show(supportFragmentManager, "promo_registration", false)
            viewModel?.registerPromo(promoRegistrationRequest)
        } catch (e: Exception) {
            Logger2.e(e)
        }
    }

    override fun onCancel() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentHostBinding3.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)

        // A missing extra yields 3, which selects Ask mode; any other value leaves mode and
        // ChatModeState as they were.
        chatIconSource = intent.getIntExtra("ask_chat_icon_clicked", 3)
        if (chatIconSource == 3) {
            mode = ChatMode.Ask
            ChatModeState.currentMode = "ask_mode"
        }

        // Added only on first creation, since after recreation the fragment manager restores the
        // fragment itself. commitNow applies the transaction before onCreate continues.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(
                binding.fragmentContainer.id,
                AskKardiaFragment.newInstance(chatIconSource, null)
            ).commitNow()
        }


        // in-app messaging
        viewModel = ViewModelProvider(this)[InAppMessagingViewModel::class.java]
        viewModel?.let {
            val promoRegistrationResponse = it.promoResult
            // No observer is registered if promoResult is null. Otherwise the observer follows the
            // activity's lifecycle and dismisses the dialog on every emission, null values
            // included. The web view opens only when both url and jwt are non-empty.
            promoRegistrationResponse?.observe(this) { value ->
                ProgressDialog2.dismiss(supportFragmentManager, "promo_registration")
                value?.let { promo ->
                    if (promo.url.isNotEmpty() && promo.jwt.isNotEmpty()) {
                        launchPromoWebView(promo.url, promo.jwt)
                    }
                }
            }
        }
    }
}
