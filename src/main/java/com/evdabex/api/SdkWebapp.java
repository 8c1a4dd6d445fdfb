package com.evdabex.api;

import kotlin.coroutines.Continuation;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SdkWebapp {

    /**
     * Only this endpoint sends explicit JSON Content-Type and Accept headers.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("auth/sdk")
    Call<SdkAuthResponse> postAuth(@Header("Authorization") String auth, @Body SdkAuthRequest body);

    /**
     * The Authorization value is passed per call. The returned Call does nothing until executed or
     * enqueued.
     */
    @POST("sdk/recordings")
    Call<EkgPostResponse> postRecording(@Header("Authorization") String auth, @Body PendingEkgPostBody body);

    @POST("auth/sdkCode")
    Call<SdkCodeResponse> sdkCode(@Body SdkCodeRequest body);

    @POST("auth/sdkClient")
    Single<SdkClientResponse> sdkClient(@Header("Authorization") String auth, @Body SdkClientPostBody body);

    /**
     * The Completable completes on success and ignores any response body.
     */
    @POST("sdk/devices/{serial_number}/register")
    Completable registerDevice(@Header("Authorization") String auth, @Path("serial_number") String serialNo);

    @GET("sdk/devices/{serial_number}")
    Single<DevicePlanResponse> getDevicePlan(@Header("Authorization") String auth, @Path("serial_number") String serialNo);

    /**
     * A path with a leading slash resolves from the host root, not below the base URL path. The
     * trailing Continuation parameter and Object return make this a Kotlin suspend call, so it
     * must be called from a coroutine.
     */
    @GET("/sdk/allSymptoms")
    Object getAllSymptoms(@Header("Authorization") String auth, @Header("User-Agent") String agent, @Header("accept-language") String lang, Continuation<? super List<Symptom>> continuation);

    @GET("/sdk/allActivityLevels")
    Object getAllActivityLevels(@Header("Authorization") String auth, @Header("User-Agent") String agent, @Header("accept-language") String lang, Continuation<? super List<ActivityLevel>> continuation);

    @POST("/sdk/recording/{id}/symptoms")
    Call<Void> postSymptomsForEkg(@Header("Authorization") String auth, @Path("id") String recordingId, @Body List<SymptomPostEntity> pendingSymptom);

    @POST("/sdk/recording/{id}/activityLevels")
    Call<Void> postActivityLevelsForEkg(@Header("Authorization") String auth, @Path("id") String recordingId, @Body List<ActivityLevelPostEntity> activityLevelPostEntity);

    @POST("/sdk/events")
    Single<String> events(@Header("Authorization") String auth, @Body EventPostBody body);
}
