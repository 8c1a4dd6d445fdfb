/*
 * Declares one Retrofit endpoint that fetches sync data for a date range as an RxJava Flowable,
 * which sends the request only once subscribed; a null start_date or end_date is left out of the
 * query.
 */
package com.evdabex.sync.api.interfaces;

import com.evdabex.data.models.EcgSyncV2Response;

import io.reactivex.Flowable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface IHumanV2WebApp {
    @GET("sync")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<EcgSyncV2Response> getSync(@Header("Authorization") String authToken,
                                        @Query("start_date") String start_date,
                                        @Query("end_date") String end_date);

}
