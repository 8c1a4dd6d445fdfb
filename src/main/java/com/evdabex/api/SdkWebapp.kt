package com.evdabex.api

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

@JvmSuppressWildcards
interface SdkWebapp {

    /**
     * Only this endpoint sends explicit JSON Content-Type and Accept headers.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("auth/sdk")
    fun postAuth(@Header("Authorization") auth: String?, @Body body: SdkAuthRequest?): Call<SdkAuthResponse?>

    /**
     * The Authorization value is passed per call. The returned Call does nothing until executed or
     * enqueued.
     */
    @POST("sdk/recordings")
    fun postRecording(@Header("Authorization") auth: String?, @Body body: PendingEkgPostBody?): Call<EkgPostResponse>

    @POST("auth/sdkCode")
    fun sdkCode(@Body body: SdkCodeRequest?): Call<SdkCodeResponse>

    @POST("auth/sdkClient")
    fun sdkClient(@Header("Authorization") auth: String?, @Body body: SdkClientPostBody?): Single<SdkClientResponse>

    /**
     * The Completable completes on success and ignores any response body.
     */
    @POST("sdk/devices/{serial_number}/register")
    fun registerDevice(@Header("Authorization") auth: String?, @Path("serial_number") serialNo: String?): Completable

    @GET("sdk/devices/{serial_number}")
    fun getDevicePlan(@Header("Authorization") auth: String?, @Path("serial_number") serialNo: String?): Single<DevicePlanResponse>

    /**
     * A path with a leading slash resolves from the host root, not below the base URL path. This
     * is a suspend call, so it must be called from a coroutine.
     */
    @GET("/sdk/allSymptoms")
    suspend fun getAllSymptoms(@Header("Authorization") auth: String?, @Header("User-Agent") agent: String?, @Header("accept-language") lang: String?): List<Symptom>

    @GET("/sdk/allActivityLevels")
    suspend fun getAllActivityLevels(@Header("Authorization") auth: String?, @Header("User-Agent") agent: String?, @Header("accept-language") lang: String?): List<ActivityLevel>

    @POST("/sdk/recording/{id}/symptoms")
    fun postSymptomsForEkg(@Header("Authorization") auth: String?, @Path("id") recordingId: String?, @Body pendingSymptom: List<SymptomPostEntity>?): Call<Void>

    @POST("/sdk/recording/{id}/activityLevels")
    fun postActivityLevelsForEkg(@Header("Authorization") auth: String?, @Path("id") recordingId: String?, @Body activityLevelPostEntity: List<ActivityLevelPostEntity>?): Call<Void>

    @POST("/sdk/events")
    fun events(@Header("Authorization") auth: String?, @Body body: EventPostBody?): Single<String>
}
