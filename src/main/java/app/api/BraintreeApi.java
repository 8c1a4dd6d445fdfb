/*
 * Asks for a payment client token through a body-less Retrofit POST, scoped by patient, team and
 * region path values.
 */
package app.api;

import com.evdabex.telekardia.models.BraintreeTokenResponse;

import io.reactivex.Observable;

import retrofit2.http.POST;
import retrofit2.http.Path;

public interface BraintreeApi {

    @POST("/api/v2/payment/patients/{patientId}/teams/{teamId}/region/{region}/generateclienttoken")
    Observable<BraintreeTokenResponse> generateBraintreeToken(@Path("patientId") String patientId,
                                                              @Path("teamId") String teamId,
                                                              @Path("region") String region);

}
