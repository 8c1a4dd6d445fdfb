/*
 * Shows a full-screen campaign pop-up from a ResponseMessage.CampaignPopUpFullScreen parcelable
 * passed under "data_key". The title goes into the caption text, the body into the title text, and
 * the image URL into the cover view with centre-crop scaling. A primary button appears only when
 * button text is present; tapping it routes the action link through DeeplinkRouter and then closes
 * the screen. Tapping the header image closes the screen without following any link.
 */
package com.evdabex.aliveecg.kardiav2.ui.campaign

import com.facebook.drawee.drawable.ScalingUtils
import android.net.Uri
import android.os.Bundle
import android.view.View
import app.ui.binding2.PhotoCardBinding2
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.deeplink.DeeplinkRouter
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.ResponseMessage
import logging.Logger2

class CampaignFullScreenPopUpActivity: BaseActivity() {

    lateinit var binding: PhotoCardBinding2

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = PhotoCardBinding2.inflate(layoutInflater)

        setContentView(binding.root)

        handleEdgeToEdgeContent(binding.root)


        // When the extras or the parcelable are missing, nothing is bound: the layout keeps its
        // defaults and the header image gets no close listener.
        intent.extras?.let {
            val screen = it.getParcelable<ResponseMessage.CampaignPopUpFullScreen>("data_key")
            if (screen != null && screen is ResponseMessage.CampaignPopUpFullScreen) {
                binding.photoCaptionText.text = screen.title
                binding.titleText.text = screen.body
                // Any exception while setting the scale type or loading the image is logged, and
                // the text and button setup still runs.
                try{
                    binding.photoCover.hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    binding.photoCover.setImageURI(Uri.parse(screen.imageUrl))
                } catch (e: Exception) {
                    Logger2.logException(e)
                }
                // A null or empty buttonText hides the button, so handlePositiveClick can then
                // never run.
                if (!screen.buttonText.isNullOrEmpty()) {
                    binding.primaryButton.visibility = View.VISIBLE
                    binding.primaryButton.text = screen.buttonText
                    binding.primaryButton.setOnClickListener {
                        handlePositiveClick(screen, this, it)
                    }
                } else {
                    binding.primaryButton.visibility = View.GONE
                }
                binding.headerImage.setOnClickListener {
                    handleCloseClick(this, it)
                }
            }
        }

    }

    private fun handlePositiveClick(
        screen: ResponseMessage.CampaignPopUpFullScreen,
        campaignFullScreenPopUpActivity: CampaignFullScreenPopUpActivity,
        view: View?
    ) {
        // A routing failure is logged rather than thrown, and finish() runs whether there is a
        // link or not.
        if (screen.buttonActionLink!= null) {
            try {
                DeeplinkRouter.handleUrl(screen.buttonActionLink, campaignFullScreenPopUpActivity)
            } catch (e: Exception) {
                Logger2.logException(e)
            }

        }
        finish()
    }


    private fun handleCloseClick(
        popUpActivity: CampaignFullScreenPopUpActivity,
        view: View?
    ) {
        finish()
    }
}
