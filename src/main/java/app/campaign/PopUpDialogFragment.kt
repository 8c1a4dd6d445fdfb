/*
 * Shows a campaign message as a dialog, choosing one of two layouts by the subtype of the
 * ResponseMessage that the companion factories place in the arguments bundle. onCreate reads the
 * message back. onCreateView marks the notification read through the activity-scoped
 * GenericViewModel, may send an impression event, inflates and fills the matching binding, and
 * wires its buttons. An action click either hands a follow-up promo request to the host activity
 * or routes the link through DeeplinkRouter, while a dismiss click marks the notification read
 * again. Each click handler closes the dialog and may send an analytics event, and onStart sizes
 * the window and blocks cancelling.
 */
package app.campaign

import analytics.AnalyticsTracker
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.ui.binding2.ImagePopUpLayoutBinding
import app.ui.binding2.PopUpLayoutBinding
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.BaseDialogFragment
import com.evdabex.aliveecg.deeplink.DeeplinkRouter
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.ResponseMessage
import com.evdabex.aliveecg.kardiav2.ui.chat.viewmodel.GenericViewModel
import com.evdabex.data.models.fcm.PromoRegistrationRequest
import com.evdabex.fcm.PromoCallback
import logging.Logger2
import io.noties.markwon.Markwon

class PopUpDialogFragment : BaseDialogFragment() {
    /**
     * Null until onCreate reads it from the arguments; it stays null if the bundle lacks the key,
     * and then onCreateView returns no view.
     */
    private var responseMessage: ResponseMessage? = null
    /**
     * Only one of the two bindings is inflated per instance, and which one depends on the subtype
     * of responseMessage.
     */
    private var popUpBinding: PopUpLayoutBinding? = null
    private var imageBinding: ImagePopUpLayoutBinding? = null
    /**
     * Obtained from the activity's ViewModelProvider, so it is shared with the host activity and
     * its other fragments; it is null before onCreateView runs.
     */
    private var viewModel: GenericViewModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Both factory methods store under this one key, so the value may be either subtype;
            // the when in onCreateView tells them apart.
            responseMessage = (it.getParcelable(KEY_POPUP_DATA_MODEL))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewModel =
            ViewModelProvider(requireActivity()).get(GenericViewModel::class.java)
        // The notification is marked read as soon as the view is built, before any click; both
        // dismiss handlers repeat this call.
        responseMessage?.let { responseMessage ->
            responseMessage.notificationId?.let { notificationId ->
                viewModel?.updateNotificationReadStatus(notificationId)
            }
            // When isSettingEnabled returns false for this id, the id is passed to markFlagShown
            // and an impression event is sent; otherwise no impression is logged for this display.
            if (!AppPreferencesActivity.isSettingEnabled(responseMessage.notificationId)) {
                val notificationId = responseMessage.notificationId
                AppPreferencesActivity.markFlagShown(notificationId)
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
            // Subtypes other than the two campaign pop-ups fall through to the final return null,
            // so the dialog gets no content view.
            when (responseMessage) {
                //when campaignPopUpImage type is received
                is ResponseMessage.CampaignPopUpImage -> {
                    imageBinding = ImagePopUpLayoutBinding.inflate(inflater, container, false)
                    imageBinding?.let {
                        try {
                            // A parse or load failure is only logged; the image stays as inflated,
                            // and the listeners below are still wired.
                            it.image.setImageURI(Uri.parse(responseMessage.imageUrl))

                        } catch (e: Exception) {
                            Logger2.logger.error(e)
                        }

                        it.dismissButton.setOnClickListener { view ->
                            onImageDismissClick(responseMessage, view)
                        }

                        it.image.setOnClickListener { view ->
                            onImageActionClick(responseMessage, view)
                        }

                        // Returning from inside let skips the rest of the method, including the
                        // trailing return null.
                        return it.root
                    }
                }
                //when campaignPopUp type is received
                is ResponseMessage.CampaignPopUp -> {
                    popUpBinding = PopUpLayoutBinding.inflate(inflater, container, false)

                    popUpBinding?.let {

                        it.title.text = responseMessage.title
                        try {
                            // The image is hidden for a null or empty URL and also when setting it
                            // throws, so the title, body and buttons still lay out.
                            if (responseMessage.imageUrl.isNullOrEmpty()) {
                                it.image.visibility = View.GONE
                            } else {
                                it.image.visibility = View.VISIBLE
                                it.image.setImageURI(Uri.parse(responseMessage.imageUrl))
                            }
                        } catch (e: Exception) {
                            Logger2.logger.error(e)
                            it.image.visibility = View.GONE
                        }

                        // The body is rendered as Markdown into the body view with a new Markwon
                        // instance; a null body leaves that view with its layout text.
                        responseMessage.body?.let { body ->
                            val smartText = Markwon.create(requireContext())
                            smartText.setMarkdown(it.body, body)
                        }

                        it.actionButton.text = responseMessage.buttonText
                        // The whole model is captured so the handler can read the link and the
                        // follow-up fields at click time.
                        it.actionButton.setOnClickListener { view ->
                            onPopUpActionClick(responseMessage, view)
                        }

                        it.dismissButton.setOnClickListener { view ->
                            onPopUpDismissClick(responseMessage, view)
                        }

                        return it.root
                    }
                }
                else -> {}
            }
        }
        // Reached when responseMessage is null or is neither campaign subtype.
        return null
    }

    override fun onStart() {
        super.onStart()

// Change the size of the dialog
        dialog?.window?.apply {
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Inside window.apply this resolves to the fragment's setCancelable, so a back press
            // or an outside touch does not close the dialog; only the buttons do.
            setCancelable(false)
            // Setting alpha to 0 on the window's inset background makes the area around the dialog
            // content transparent; the cast expects that background to be an InsetDrawable.
            val inset = decorView.background as InsetDrawable
            inset.alpha = 0
        }
    }

    /**
     * Steps run in this order: mark read, dismiss, then send the dismiss event.
     */
    private fun onImageDismissClick(
        responseMessage: ResponseMessage,
        view: View
    ) {
        responseMessage.notificationId?.let { notificationId ->
            viewModel?.updateNotificationReadStatus(notificationId)
        }
        dismiss()
        AnalyticsTracker.trackEmberNotification(
            "EmberCardsCampaignDismiss",
            responseMessage.notificationId,
            responseMessage.campaignId,
            responseMessage.campaignName,
            responseMessage.module,
            responseMessage.contentType,
            responseMessage.segmentationId,
            null
        )
    }

    private fun onImageActionClick(
        model: ResponseMessage.CampaignPopUpImage,
        view: View
    ) {
        try {
            model.buttonActionLink?.let {
                if (it == "kardia://ok") {
                    dispatchFollowUp(model)
                } else {
                    DeeplinkRouter.handleUrl(
                        model.buttonActionLink,
                        requireActivity()
                    )
                }
            }
            AnalyticsTracker.trackEmberNotification(
                "EmberCardsCampaignClick",
                model.notificationId,
                model.campaignId,
                model.campaignName,
                model.module,
                model.contentType,
                model.segmentationId,
                null
            )
        } catch (e: Exception) {
            Logger2.logger.error(e)
        }
        dismiss()
    }

    /**
     * Here only the routing is guarded, so the click event is sent even if routing throws. With a
     * null link nothing is routed or tracked, and the dialog just closes.
     */
    private fun onPopUpActionClick(
        model: ResponseMessage.CampaignPopUp,
        view: View
    ) {
        model.buttonActionLink?.let {
            try {
                if (it == "kardia://ok") {
                    dispatchFollowUp(model)
                } else {
                    DeeplinkRouter.handleUrl(
                        model.buttonActionLink,
                        requireActivity()
                    )
                }
            } catch (e: Exception) {
                Logger2.logger.error(e)
            }
            AnalyticsTracker.trackEmberNotification(
                "EmberCardsCampaignClick",
                model.notificationId,
                model.campaignId,
                model.campaignName,
                model.module,
                model.contentType,
                model.segmentationId,
                null
            )
        }
        dismiss()
    }

    private fun onPopUpDismissClick(
        responseMessage: ResponseMessage,
        view: View
    ) {
        responseMessage.notificationId?.let { notificationId ->
            viewModel?.updateNotificationReadStatus(notificationId)
        }
        dismiss()
        AnalyticsTracker.trackEmberNotification(
            "EmberCardsCampaignDismiss",
            responseMessage.notificationId,
            responseMessage.campaignId,
            responseMessage.campaignName,
            responseMessage.module,
            responseMessage.contentType,
            responseMessage.segmentationId,
            null
        )
    }

    /**
     * Acts only when the host activity implements PromoCallback. It then builds a
     * PromoRegistrationRequest from followUpAction and followUpCampaign, and only when both are
     * non-null; with an action set but a null campaign, nothing is sent.
     */
    private fun dispatchFollowUp(model: ResponseMessage) {
        val callbackActivity = requireActivity()
        if (callbackActivity is PromoCallback) {
            when (model) {
                is ResponseMessage.CampaignPopUp -> {
                    // Only the text pop-up branch logs the follow-up fields before the check.
                    Logger2.logger.info("followUpAction = ${model.followUpAction}, followUpCampaign = ${model.followUpCampaign}")
                    model.followUpAction?.let {
                        model.followUpCampaign?.let { campaign ->
                            callbackActivity.onPromoAccepted(
                                PromoRegistrationRequest(
                                    it,
                                    campaign
                                )
                            )
                        }
                    }
                }
                is ResponseMessage.CampaignPopUpImage -> {
                    model.followUpAction?.let {
                        model.followUpCampaign?.let { campaign ->
                            callbackActivity.onPromoAccepted(
                                PromoRegistrationRequest(
                                    it,
                                    campaign
                                )
                            )
                        }
                    }
                }
                else -> {}
            }
        } else {
            // In this case the request is dropped and only a debug line is logged.
            Logger2.logger.debug("$callbackActivity must implement PromotionCallback")
        }
    }

    companion object {
        private const val KEY_POPUP_DATA_MODEL = "popUpDataModel"

        /**
         * The factories put the message into arguments so that it survives the fragment being
         * recreated; a fragment built with the bare constructor has a null responseMessage and
         * shows nothing.
         */
        @JvmStatic
        fun newPopUpInstance(campaignPopUp: ResponseMessage.CampaignPopUp): PopUpDialogFragment =
            PopUpDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_POPUP_DATA_MODEL, campaignPopUp)
                }
            }

        @JvmStatic
        fun newPopUpImageInstance(campaignPopUpImage: ResponseMessage.CampaignPopUpImage): PopUpDialogFragment =
            PopUpDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_POPUP_DATA_MODEL, campaignPopUpImage)
                }
            }
    }
}
