/*
 * Retrofit interface for the backend. Each relative path resolves against the client's base URL,
 * and each call returns an RxJava Single that emits the parsed body or an error.
 */
package com.evdabex.pro;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface EcgApi {
    @POST("teams/{teamId}/participants/{participantId}/recordings")
    Single<EcgWebEntity> uploadRecording(
            @Header("Authorization") String authorization,
            @Body EcgWebEntity recording,
            @Path("teamId") String teamId,
            @Path("participantId") String participantId);

    @GET("me")
    Single<TeamMember> getProfile(@Header("Authorization") String authorization);
}
