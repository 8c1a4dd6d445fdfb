/*
 * Declares the main Retrofit endpoints for account, sync, recording, overread, blood pressure,
 * weight, tag, payment-token and push-registration requests. Most methods take the raw
 * Authorization value; authenticate, tempAuthenticate, both password resets, sign-up, inUs,
 * checkVersion and removeGcmRegistrationID send none. Return types mix Call, Single and Flowable,
 * so the Retrofit instance needs an RxJava 2 call adapter, and Result-wrapped Flowables deliver
 * HTTP and network failures as values instead of stream errors. Several requests come in pairs, a
 * Call and an Rx form or a form with and without a start token, so callers pick a style without
 * changing the request.
 */
package com.evdabex.sync.api.interfaces;

import com.evdabex.aliveecg.UserProfile;
import com.evdabex.data.models.BloodPressureListPostBody;
import com.evdabex.data.models.BloodPressureListResponseBody;
import com.evdabex.data.models.BpDeviceListBody;
import com.evdabex.data.models.BpDeviceSyncSummary;
import com.evdabex.data.models.BpSyncSummary;
import com.evdabex.data.models.EcgSyncResponse;
import com.evdabex.data.models.OverreadOrder;
import com.evdabex.data.models.Tag;
import com.evdabex.data.models.WeightJsonItem;
import com.google.gson.JsonObject;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

@SuppressWarnings("SameReturnValue")
public interface IHumanWebApp {
    @FormUrlEncoded
    @POST("authenticate")
    Call<JsonObject> authenticate(@FieldMap Map<String, String> fieldMap);

    /**
     * The token is a path segment that Retrofit percent-encodes because encoded is false, so
     * characters such as a slash cannot split the path.
     */
    @GET("authenticate/{token}")
    Call<JsonObject> tempAuthenticate(@Path(value = "token", encoded = false) String token);

    @FormUrlEncoded
    @POST("forgot_password")
    Call<String> accountResetPassword( @Field("email") String email );

    /**
     * Same form as the one-argument overload plus force_kardia as a query parameter, sent as the
     * int's decimal text.
     */
    @FormUrlEncoded
    @POST("forgot_password")
    Call<String> accountResetPassword( @Field("email") String email, @Query("force_kardia") int forceKardia );

    /**
     * Map values are form-encoded through their string form, and the raw ResponseBody is returned
     * so the caller parses it.
     */
    @FormUrlEncoded
    @POST("users")
    Call<ResponseBody> accountSignUp(@FieldMap Map<String, Object> fieldMap);

    @GET
    @Deprecated
    Call<JsonObject> getChangesOld(@Url String url, @Header("Authorization") String token);

    /**
     * The url argument gives the full sync address, so any query data must already be inside it.
     */
    @GET
    Single<EcgSyncResponse> getChanges(@Url String url, @Header("Authorization") String token);

    /**
     * Unlike postChangesOld, the reply is parsed into EcgSyncResponse and delivered as a Single
     * that emits one value or one error.
     */
    @POST("sync")
    Single<EcgSyncResponse> postChanges(@Header("Authorization") String token, @Body RequestBody body);
    @Deprecated
    @POST("sync")
    Call<JsonObject> postChangesOld(@Header("Authorization") String token, @Body RequestBody body);

    /**
     * The leading slash makes the path resolve from the host root, dropping any path segment of
     * the base URL; the same holds for inUs.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("/connection")
    @Deprecated
    Call<JsonObject> getConnection(@Header("Authorization") String token);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("ixdadex/merge")
    Call<JsonObject> postIxdadexMerge(@Header("Authorization") String token, @Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("google_fit")
    Call<JsonObject> googleFit(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * This and the next method build the same client-token request, one as a Call and one as a
     * Single, both parsing client_token into ClientTokenHolder.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("braintree/client_token")
    Call<ClientTokenHolder> getClientTokenCall(@Header("Authorization") String token);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("braintree/client_token")
    Single<ClientTokenHolder> getClientToken(@Header("Authorization") String token);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("/country/us")
    Call<JsonObject> inUs();

    /**
     * Each part is a prebuilt MultipartBody.Part that carries its own name and content type, so
     * the caller builds the event info, image and confirmed-text parts.
     */
    @Multipart
    @POST("events")
    Call<JsonObject> createEvent(@Header("Authorization") String auth,
                                 @Part MultipartBody.Part eventInfo,
                                 @Part MultipartBody.Part image,
                                 @Part MultipartBody.Part confirmedText);

    /**
     * The map supplies every order field; placeAutoOverreadOrder posts to the same path with its
     * own caller-built map.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("overread_orders")
    @FormUrlEncoded
    Call<OverreadOrder> placeOverreadOrder(@Header("Authorization") String token, @FieldMap Map<String, String> placeOrderParams);

    /**
     * Names the recording by its public id and sends filter and unlock type as separate form
     * fields; the reply stays untyped JSON.
     */
    @FormUrlEncoded
    @POST("overread_orders/send_unlocking")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Call<JsonObject> placeUnlockOverreadOrder(@Header("Authorization") String token, @Field("recording_public_id") String fileId, @Field("filter") String filter, @Field("unlock_type") String overreadType);

    @FormUrlEncoded
    @POST("overread_orders")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Call<OverreadOrder> placeAutoOverreadOrder(@Header("Authorization") String token, @FieldMap Map<String, String> placeOrderParamsNoUnlock);

    @FormUrlEncoded
    @POST("emr_transmissions")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Call<ResponseBody> sendToEMR(@Header("Authorization") String auth, @Field("recording_public_id") String postingId);

    @POST("guest/email")
    Call<ResponseBody> sendGuestEmail(@Header("Authorization") String auth, @Body RequestBody body);

    /**
     * GET and POST on recordings/{public_id}/audio share this path, with the id percent-encoded
     * into the segment.
     */
    @GET("recordings/{public_id}/audio")
    Call<JsonObject> getAudio(@Header("Authorization") String auth, @Path("public_id") String publicId);

    @Multipart
    @POST("recordings/{public_id}/audio")
    Call<ResponseBody> postAudio(@Header("Authorization") String auth, @Path("public_id") String publicId, @Part MultipartBody.Part audioInfo);

    /**
     * start_token and end_token bound the window, and Result wraps each response so a failed
     * request arrives as a value carrying the error.
     */
    @GET("blood_pressure/measurements")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<BloodPressureListResponseBody>> getBloodPressuresWithSyncFields(
            @Header("Authorization") String authorization,
            @Query("start_token") String startToken,
            @Query("end_token") String endToken);

    @GET("blood_pressure.csv")
    @Streaming
    Call<ResponseBody> getBloodPressureCsv(@Header("Authorization") String map,
                                           @Query("start_date") String startDate,
                                           @Query("end_date") String endDate);

    @GET("blood_pressure/summary")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<BpSyncSummary> getBloodPressureSummary(@Header("Authorization") String auth);

    @GET("blood_pressure_device/summary")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<BpDeviceSyncSummary> getBpDeviceSummary(@Header("Authorization") String auth);

    /**
     * Returns the raw ResponseBody, leaving parsing of the device list to the caller, who must
     * close it.
     */
    @GET("blood_pressure_device")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> getBpDeviceWithSyncFields(@Header("Authorization") String authorization,
                                                 @Query("start_token") String startToken,
                                                 @Query("end_token") String endToken);

    /**
     * The body is serialized to JSON and the reply is parsed into the same
     * BloodPressureListResponseBody type that the GET returns.
     */
    @POST("blood_pressure/measurements")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<BloodPressureListResponseBody> postBloodPressures(@Header("Authorization") String map, @Body BloodPressureListPostBody bloodPressureList);

    @POST("blood_pressure_device")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<BpDeviceListBody> updateBpDevices(@Header("Authorization") String map, @Body BpDeviceListBody bloodPressureList);

    /**
     * userId fills the users/{userid} segment, and the reply is parsed as a list of
     * WeightJsonItem.
     */
    @POST("users/{userid}/weights")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<List<WeightJsonItem>> postWeights(@Header("Authorization") String authorization, @Path("userid") String userId, @Body List<WeightJsonItem> weightItems);

    @GET("users/{userid}/weights")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<List<WeightJsonItem>>> getWeights(@Header("Authorization") String authorization, @Path("userid") String userId, @Query("startToken") String startToken);

    /**
     * Overload that sends no startToken query; the one above adds it, and a null startToken there
     * is also left out.
     */
    @GET("users/{userid}/weights")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<List<WeightJsonItem>>> getWeights(@Header("Authorization") String authorization, @Path("userid") String userId);

    /**
     * Call and Single forms of one form-encoded tag creation; deleted is sent as the text true or
     * false.
     */
    @POST("tags")
    @FormUrlEncoded
    Call<Tag> createTagCall(@Header("Authorization") String authorization,
                            @Field("display_name") String displayName,
                            @Field("deleted") boolean deleted,
                            @Field("tag_category_public_id") String tagCategoryPublicId);

    @POST("tags")
    @FormUrlEncoded
    Single<Tag> createTag(@Header("Authorization") String authorization,
                          @Field("display_name") String displayName,
                          @Field("deleted") boolean deleted,
                          @Field("tag_category_public_id") String tagCategoryPublicId);

    /**
     * The tag's public id fills the path while the whole Tag object travels as the converted body.
     */
    @PUT("tags/{tagid}")
    Single<Tag> updateTag(@Header("Authorization") String authorization,
                          @Path("tagid") String public_id,
                          @Body Tag tag);

    /**
     * Needs no Authorization header; app and version go in the query.
     */
    @GET("versions/check")
    Call<JsonObject> checkVersion(@Query("app") String app,
                                  @Query("version") String version);

    @FormUrlEncoded
    @POST("gcm/device_tokens")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Call<ResponseBody> addGcmRegistrationID(@Header("Authorization") String auth, @Field("device_token") String registrationID);

    /**
     * Sends no Authorization header, and the id is percent-encoded into the path segment.
     */
    @DELETE("gcm/device_tokens/{registrationID}")
    Call<ResponseBody> removeGcmRegistrationID(@Path("registrationID") String registrationID);

    /**
     * The address is sent as JSON and the reply is parsed back into a MailingAddress.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("address/verify")
    Call<UserProfile.MailingAddress> verifyAddress(@Header("Authorization") String token, @Body UserProfile.MailingAddress address);
}
