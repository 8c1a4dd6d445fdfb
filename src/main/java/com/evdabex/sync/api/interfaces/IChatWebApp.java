/*
 * Declares Retrofit endpoints for chat, ask, campaign notification, agreement and feedback
 * requests, each built from its annotated headers, query and body. Every method takes the raw
 * Authorization value, and most also send userId, userSubscription and subscriptionProductId
 * headers so the server can scope the reply to the user's plan. Each returns a Retrofit Call,
 * which sends nothing until executed or enqueued and runs only once unless cloned.
 */
package com.evdabex.sync.api.interfaces;

import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.AskRequest;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.CampaignNotificationReadStatusBody;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.CampaignNotificationReadStatusResponse;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.CarouselCardResponse;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.CreateFeedback;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.KardiaIntelligenceSummaryResponse;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.UpdateFeedback;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.data.AgreementStatusResponse;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.data.AskSchedulerResponse;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.data.SchedulerResponse;
import com.evdabex.data.models.fcm.InAppMessageData;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

@SuppressWarnings("SameReturnValue")
public interface IChatWebApp {
    /**
     * The whole address comes from the url argument, so the caller picks the server path; a
     * relative value is resolved against the base URL.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET
    Call<CarouselCardResponse> getCarouselCards(@Header("Authorization") String authToken,
                                                @Url String url);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET
    Call<KardiaIntelligenceSummaryResponse> getKardiaIntelligenceSummary(@Header("Authorization") String authToken, @Url String url);

    /**
     * Sends seven header values plus the module query parameter; Retrofit leaves out any header or
     * query whose argument is null instead of sending an empty value.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("cks/api/v1/notificationData")
    Call<AskSchedulerResponse> getEmberCampaignData(@Header("Authorization") String authToken, @Header("country") String countryName, @Header("appversion") String appVersion, @Header("platform") String platformName, @Header("userId") String userId, @Header("userSubscription") String SubscriptionStatus, @Header("subscriptionProductId") String SubscriptionProductId, @Query("module") String module);

    //Fetch Agreement status
    @GET("cks/api/v1/ask/agreementStatus")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<AgreementStatusResponse> getAgreementStatus(@Header("Authorization") String authToken,@Header("userId") String UserId, @Header("userSubscription") String UserSubscription, @Header("subscriptionProductId") String SubscriptionProductId);

    @POST("cks/api/v1/ask")
    Call<AskSchedulerResponse> askRequest(@Header("Authorization")String authToken,@Header("userId") String UserId, @Header("userSubscription") String UserSubscription, @Header("subscriptionProductId") String SubscriptionProductId,@Body AskRequest askRequest );


    @POST("cks/api/v1/inApp")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<com.evdabex.data.models.Status> postDataForInAppMessage(@Header("Authorization") String authToken, @Header("userId") String userId, @Header("userSubscription") String SubscriptionStatus, @Header("subscriptionProductId") String Productid, @Body InAppMessageData inAppMessageData);

    @PUT("cks/api/v1/ask")
    Call<AskSchedulerResponse> setAskMode(@Header("Authorization") String authToken,@Header("userId") String UserId, @Header("userSubscription") String UserSubscription, @Header("subscriptionProductId") String SubscriptionProductId);

    /**
     * The read status travels in the JSON body while the user and plan context rides in headers.
     */
    @PUT("cks/api/v1/notificationData")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<CampaignNotificationReadStatusResponse> putNotificationReadStatus(@Header("Authorization") String authToken, @Header("userId") String UserId, @Header("userSubscription") String SubscriptionStatus, @Header("subscriptionProductId") String Productid, @Body CampaignNotificationReadStatusBody notificationReadStatus);

    /**
     * Same PUT to cks/api/v1/ask with an empty body and the same four headers as setAskMode.
     */
    @PUT("cks/api/v1/ask")
    Call<AskSchedulerResponse> resetAskMode(@Header("Authorization") String authToken,@Header("userId") String UserId, @Header("userSubscription") String UserSubscription, @Header("subscriptionProductId") String SubscriptionProductId);

    /**
     * The map is serialized as the JSON body by the configured converter, so its keys become field
     * names; the target address is the url argument.
     */
    @POST
    Call<SchedulerResponse> submitAnswers(@Header("Authorization")String authToken, @Url String url, @Body Map<String,Object> askRequest);


    /**
     * Sends only the Authorization header, and the reply is turned into a String by the Retrofit
     * instance's converters.
     */
    @DELETE("cks/i/v1/chat/mode")
    Call<String> deleteChat(@Header("Authorization") String authToken);

    //user feedback integration
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PUT("cks/i/v1/ask/feedback")
    Call<SchedulerResponse> createFeedback(@Header("Authorization") String authToken, @Header("userId") String userId, @Header("userSubscription") String SubscriptionStatus, @Header("subscriptionProductId") String SubscriptionProductId, @Body CreateFeedback createFeedback);

    /**
     * Uses the same PUT path and headers as createFeedback; only the body differs, an
     * UpdateFeedback here instead of a CreateFeedback.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PUT("cks/i/v1/ask/feedback")
    Call<SchedulerResponse> updateFeedback(@Header("Authorization") String authToken, @Header("userId") String userId, @Header("userSubscription") String SubscriptionStatus, @Header("subscriptionProductId") String SubscriptionProductId, @Body UpdateFeedback updateFeedback);

}
