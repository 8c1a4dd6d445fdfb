/*
 * Loads chat content for the Kardia chat screen from WebAppService and publishes each result
 * through LiveData. Each loader runs a blocking Retrofit call on Dispatchers.IO inside
 * viewModelScope and posts only when the body's own code is 200. updateNotificationReadStatus
 * instead uses GlobalScope and checks the HTTP status. Loading an ember campaign can start a
 * second request for carousel cards, which lands in carouselCardLiveData. Notification ids and the
 * two summary caches stay in memory until reset is called.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.viewmodel

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.AskMessageSendAndReceiveResponse
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.AskRequest
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.CarouselCardContent
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.CreateFeedback
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.KardiaIntelligenceSummary
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.KardiaIntelligenceSummaryResponse
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.ResponseMessage
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.UpdateFeedback
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.data.AskSchedulerResponse
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.data.SchedulerResponse
import com.evdabex.data.models.streak.StreakResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger2
import app.webapp.WebAppService

/**
 * Holds no constructor state, so every request reads its user or endpoint from UserProfile and
 * WebAppService at call time.
 */
class GenericViewModel : ViewModel() {

    /**
     * Shared by setAskMode, createFeedback and updateFeedback, so observers must tell the ask
     * mode reply from feedback results by feedBackResponse and position. Replies to sent messages
     * go to sendMessageResponse.
     */
    val askResponse = MutableLiveData<AskMessageSendAndReceiveResponse?>()
    val sendMessageResponse = MutableLiveData<AskMessageSendAndReceiveResponse>()
    private val loadingStatus = MutableLiveData<Boolean>()
    /**
     * Set to null when fetchStreak throws, so observers must handle a null value as a failed load.
     */
    val streak: MutableLiveData<StreakResponse?> = MutableLiveData<StreakResponse?>()
    val emberCampaign: MutableLiveData<AskMessageSendAndReceiveResponse> = MutableLiveData<AskMessageSendAndReceiveResponse>()
    val messages: MutableLiveData<List<ResponseMessage>?> = MutableLiveData<List<ResponseMessage>?>()
    /**
     * Plain list, so a repeated id is stored again and contains scans it linearly.
     */
    private val notificationIds = ArrayList<String>()

    val kardiaSummary:MutableLiveData<KardiaIntelligenceSummary> = MutableLiveData<KardiaIntelligenceSummary>()
    val carouselKardiaSummary:MutableLiveData<KardiaIntelligenceSummary> = MutableLiveData<KardiaIntelligenceSummary>()
    val carouselCardLiveData  = MutableLiveData<CarouselUiModel>()
    /**
     * Keyed by the summary url. This class only writes and clears it, so a caller can check for a
     * url here before calling loadKardiaSummary again.
     */
    val kardiaSummaryCache = mutableMapOf<String, KardiaIntelligenceSummary>()
    /**
     * Kept apart from kardiaSummaryCache so carousel lookups and chat lookups do not overwrite
     * each other.
     */
    val carouselKardiaSummaryCache = mutableMapOf<String, KardiaIntelligenceSummary>()



    /**
     * Posts only on an HTTP success. A non-success response posts nothing, while any exception,
     * including the cast of a null body, posts null.
     */
    fun fetchStreak() {

        viewModelScope.launch(Dispatchers.IO) {
            try {

                val call = WebAppService.getInstance().getStreak(UserProfile.load().publicId)
                val response = call.execute()

                if (response.isSuccessful) {
                    streak?.postValue(response.body() as StreakResponse)
                }
            } catch (e: Exception) {
                streak?.postValue(null)
                Logger2.info(e)
            }
        }
    }
    /**
     * A null id is never known, matching addNotificationId, which never stores null.
     */
    fun isNotificationIdKnown(notificationId: String?): Boolean {
        return notificationId != null && notificationIds.contains(notificationId)
    }

    /**
     * Accepts the reply only when the body's code field is 200, not the HTTP status. It then posts
     * the whole reply, then its message list, and may trigger a carousel load.
     */
    fun loadEmberCampaignData(moduleName: String){
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val call = WebAppService.getInstance().getEmberCampaignData(moduleName)
                val emberCampaignResponse = call.execute().body() as AskSchedulerResponse?

                if (emberCampaignResponse != null && emberCampaignResponse.code == 200) {
                    // Set before posting so observers on the main thread already see the flag when
                    // the value arrives.
                    emberCampaignResponse.data.isReceivedMessage = true
                    emberCampaign.postValue(emberCampaignResponse.data)
                    messages.postValue(emberCampaignResponse.data.messages)
                    // The safe call also drops null entries, so validCarouselMessages holds only
                    // messages with a card.
                    val validCarouselMessages = emberCampaignResponse.data.messages
                        .filter { it?.carouselCard != null }
                    if (validCarouselMessages.isNotEmpty()) {
                        // Only the first carousel message is loaded. If a campaign has three card
                        // messages, the second and third are ignored.
                        loadCarouselCards(validCarouselMessages[0])
                    }
                }
            } catch (e: Exception) {
                Logger2.e(e)
            }
        }
    }

    /**
     * The reply goes to sendMessageResponse, not askResponse. Failures and non-200 bodies post
     * nothing, so observers get no error signal.
     */
    fun sendRestAskMessage(askRequest: AskRequest) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val call = WebAppService.getInstance().askRequest( askRequest )
                val askResponse = call.execute().body() as AskSchedulerResponse?

                if (askResponse != null && askResponse.code == 200) {
                    askResponse.data.isReceivedMessage = true
                    sendMessageResponse.postValue(askResponse.data)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The response is marked as received before it is published on the shared askResponse.
     */
    fun setAskMode() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val call = WebAppService.getInstance().setAskMode()
                val askResponse = call.execute().body() as AskSchedulerResponse?

                if (askResponse != null && askResponse.code == 200) {
                    askResponse.data.isReceivedMessage = true
                    // The qualifier is required because the local val askResponse shadows the
                    // property of the same name.
                    this@GenericViewModel.askResponse.postValue(askResponse.data)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Changes the caller's response object in place and re-posts it on askResponse, so observers
     * find the row to refresh by position. The id returned in the body's data becomes feedBackId.
     */
    fun createFeedback(createFeedback: CreateFeedback,pos:Int,askMessageSendAndReceiveResponse:AskMessageSendAndReceiveResponse) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val call = WebAppService.getInstance().createFeedback(createFeedback)
                val response = call.execute()

                // A null body makes this non-null cast throw, which the catch swallows, so nothing
                // is posted.
                val feedbackResponse  = response.body()  as SchedulerResponse
                Logger2.warn("response:$feedbackResponse")
                if (feedbackResponse.code == 200) {
                    Logger2.debug("Successfully submitted feedback")
                    askMessageSendAndReceiveResponse.isFeedBackResponse = true
                    askMessageSendAndReceiveResponse.position = pos
                    askMessageSendAndReceiveResponse.feedBackType = "create"
                    askMessageSendAndReceiveResponse.feedBackStatus = createFeedback.feedbackStatus
                    askMessageSendAndReceiveResponse.feedBackId = feedbackResponse.data
                    askResponse.postValue(askMessageSendAndReceiveResponse)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Same flow as createFeedback, except that feedBackType is "update" and the request is an
     * UpdateFeedback.
     */
    fun updateFeedback(updateFeedback: UpdateFeedback,pos:Int,askMessageSendAndReceiveResponse: AskMessageSendAndReceiveResponse) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val call = WebAppService.getInstance().updateFeedback(updateFeedback)
                val response = call.execute()

                val feedbackResponse  = response.body()  as SchedulerResponse
                Logger2.warn("response:$feedbackResponse")
                if (feedbackResponse.code == 200) {
                    Logger2.debug("Successfully submitted feedback")
                    askMessageSendAndReceiveResponse.position = pos
                    askMessageSendAndReceiveResponse.isFeedBackResponse = true
                    askMessageSendAndReceiveResponse.feedBackType = "update"
                    askMessageSendAndReceiveResponse.feedBackStatus = updateFeedback.feedbackStatus
                    askMessageSendAndReceiveResponse.feedBackId = feedbackResponse.data
                    askResponse.postValue(askMessageSendAndReceiveResponse)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Null ids are skipped. Adding the same id twice keeps two entries, and reset clears both.
     */
    fun addNotificationId(notificationId: String?) {
        if (notificationId != null) {
            notificationIds.add(notificationId)
        }
    }

    /** Forgets the notifications and summaries seen in this chat. */
    fun reset() {
        notificationIds.clear()
        kardiaSummaryCache.clear()
        carouselKardiaSummaryCache.clear()
    }

    /**
     * Caches before posting, so an observer reacting to kardiaSummary already finds the url in
     * kardiaSummaryCache.
     */
    fun loadKardiaSummary(url : String){

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val summaryResponse = WebAppService.getInstance().getKardiaIntelligenceSummary(url).execute().body() as KardiaIntelligenceSummaryResponse?
                if(summaryResponse != null) {
                    // A 200 body with null data is neither cached nor posted.
                    if (summaryResponse.code == 200 && summaryResponse.data != null) {
                        // cache the result
                        kardiaSummaryCache[url] = summaryResponse.data
                        // publish the result via LiveData
                        kardiaSummary.postValue(summaryResponse.data)
                    }
                }
            } catch (e: Exception) {
                Logger2.e(e)
            }
        }

    }

    /**
     * Mirrors loadKardiaSummary but writes to the carousel cache and LiveData, so a carousel
     * summary never reaches chat-summary observers.
     */
    fun loadCarouselKardiaSummary(url : String){

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val summaryResponse = WebAppService.getInstance().getKardiaIntelligenceSummary(url).execute().body() as KardiaIntelligenceSummaryResponse?
                if(summaryResponse != null) {
                    if (summaryResponse.code == 200 && summaryResponse.data != null) {
                        // cache the result
                        carouselKardiaSummaryCache[url] = summaryResponse.data

                        carouselKardiaSummary.postValue(summaryResponse.data)
                    }
                }
            } catch (e: Exception) {
                Logger2.e(e)
            }
        }

    }

    /**
     * Called from loadEmberCampaignData. Nothing is posted unless the message has a card, its link
     * carries a url query parameter, and the body reports code 200 with data.
     */
    private fun loadCarouselCards(carouselResponseMessage : ResponseMessage?) {
        viewModelScope.launch(Dispatchers.IO) {
            // Returns before the try, so a missing card ends the coroutine quietly.
            val dynamicContent = carouselResponseMessage?.carouselCard ?: return@launch
            try {
                // --- Extract API URL from buttonActionLink param
                val buttonLink = dynamicContent.buttonActionLink
                // Uri decodes the parameter, so a link ending in "?url=%2Fcards%2F1" yields
                // "/cards/1". A link without url stops here.
                val apiUrl = Uri.parse(buttonLink).getQueryParameter("url") ?: return@launch

                val response = WebAppService.getInstance().getCarouselCards(apiUrl).execute()

                // A null body, such as from an HTTP error, leaves carouselCardLiveData unchanged.
                response.body()?.let { cardsResponse ->
                    if (cardsResponse.code == 200 && cardsResponse.data != null) {
                        carouselCardLiveData.postValue(
                            CarouselUiModel(
                                title = dynamicContent.title,
                                carouselNotificationId = carouselResponseMessage.notificationId,
                                carouselCampaignId = carouselResponseMessage.campaignId,
                                carouselCampaignName = carouselResponseMessage.campaignName,
                                carouselModuleName = carouselResponseMessage.module,
                                carouselContentType = carouselResponseMessage.contentType,
                                carouselSegmentId = carouselResponseMessage.segmentationId,
                                carouselCardContent = cardsResponse.data
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                Logger2.e(e)
            }
        }
    }

    /**
     * GlobalScope lets the request finish after this ViewModel is cleared. It runs on the default
     * dispatcher, and only the HTTP status is checked here.
     */
    fun updateNotificationReadStatus(notificationId:String) {
        GlobalScope.launch {
            try {
                val response = WebAppService.getInstance().putNotificationReadStatus(notificationId).execute()
                if (response.code() == 200) {
                    Logger2.debug("Read status API hit successful $response")
                } else {
                    Logger2.warn("Read status API hit not successful $response")
                }
            } catch (e: Exception) {
                Logger2.e(e)
            }
        }
    }

    /**
     * Joins the carousel message's tracking fields with the fetched card content, so the UI can
     * render and report on the carousel from one value.
     */
    data class CarouselUiModel (
        val title : String?,
        val carouselNotificationId : String?,
        val carouselCampaignId : String?,
        val carouselCampaignName : String?,
        val carouselModuleName : String?,
        val carouselContentType : String?,
        val carouselSegmentId : String?,
        var carouselCardContent: CarouselCardContent,
    )
}
