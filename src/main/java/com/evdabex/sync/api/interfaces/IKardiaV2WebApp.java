/*
 * Declares Retrofit endpoints for drug logs, the drug list and products, each returned as an
 * RxJava Flowable that sends the request only once subscribed. GET methods wrap the reply in
 * Result, so HTTP and network failures arrive as values rather than ending the stream, while the
 * POST methods report failures through onError.
 */
package com.evdabex.sync.api.interfaces;

import com.evdabex.data.models.Drug;
import com.evdabex.data.models.DrugLog;
import com.evdabex.data.models.ProductWrapper;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IKardiaV2WebApp {
    /**
     * Two overloads hit the same path; this one adds startToken, the next omits it, and a null
     * startToken here is also left out of the query.
     */
    @GET("users/{userid}/drug_logs")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<List<DrugLog>>> getDrugLogs(@Header("Authorization") String authorization, @Path("userid") String userId, @Query("startToken") String startToken);

    @GET("users/{userid}/drug_logs")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<List<DrugLog>>> getDrugLogs(@Header("Authorization") String authorization, @Path("userid") String userId);

    @POST("users/{userid}/drug_logs")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<List<DrugLog>> postDrugLogs(@Header("Authorization") String authorization, @Path("userid") String userId, @Body List<DrugLog> drugLogItems);


    @GET("products")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<ProductWrapper>> getProducts(@Header("Authorization") String authorization);

    @GET("drugs")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<List<Drug>>> getDrugs(@Header("Authorization") String authorization);

    @GET("drugs")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<List<Drug>>> getDrugs(@Header("Authorization") String authorization, @Query("startToken") String startToken);

    /**
     * Same path as getDrugLogs with paging and a date window: pageLimit is sent as decimal text,
     * and a null startToken, startDate or endDate is omitted.
     */
    @GET("users/{userid}/drug_logs")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<Result<List<DrugLog>>> getMedicationRecords(@Header("Authorization") String authorization, @Path("userid") String userId, @Query("pageLimit") int pageLimit, @Query("startToken") String startToken, @Query("startDate") String startDate,@Query("endDate") String endDate);

    /**
     * Same POST as postDrugLogs, sending the list as a JSON array body.
     */
    @POST("users/{userid}/drug_logs")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<List<DrugLog>> postMedicationRecord(@Header("Authorization") String authorization, @Path("userid") String userId, @Body List<DrugLog> drugLogItems);
}
