/*
 * Declares one Retrofit call that posts a JSON map to a patient's applyRule path; the Flowable
 * emits the raw response with no body, so callers see only status and headers.
 */
package com.evdabex.sync.api.interfaces;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IEscalationWebApp {
    /**
     * Retrofit leaves a query parameter out of the URL when its argument is null, so
     * offsetInMinutes and timeZone may be passed as null.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/v1/patients/{patientId}/applyRule")
    Flowable<Response<Void>> postToEscalation(@Header("Authorization") String Authorization,
                                              @Path("patientId") String patientId,
                                              @Query("offsetInMinutes") Integer offsetInMinutes,
                                              @Query("timeZone") String timeZone,
                                              @Body Map<String, Object> data);
}
