/*
 * Reads and updates a patient's profile at one shared path and reads the patient's configuration,
 * each as a Retrofit Observable.
 */
package app.api;

import com.evdabex.telekardia.models.network.WelnoNiaConfigurationResponse;
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;
import com.evdabex.telekardia.models.network.UerProfileResponseInfo;
import com.evdabex.telekardia.models.network.UserProfileInfo;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserProfileApi {

    /**
     * The Java parameter is named userId, but Retrofit binds it to {patientId} by the annotation
     * value, so renaming the parameter changes nothing.
     */
    @GET("/api/v1/patients/{patientId}/profile")
    Observable<UerProfileResponseInfo> getUserProfile(@Path("patientId") String userId);

    @GET("/api/v4/patients/{patientId}/configuration")
    Observable<WelnoNiaConfigurationResponse> getPatientConfiguration(@Path("patientId") String userId);

    /**
     * The update carries the zone offset and time zone as query values, and null ones are omitted.
     */
    @POST("/api/v1/patients/{patientId}/profile")
    Observable<TeleKardiaApiDefaultResultInfo> updateUserProfile(@Path("patientId") String userId,
                                                            @Query("timeZoneOffset") Integer timeZoneOffset,
                                                            @Query("timeZone") String timeZone,
                                                            @Body UserProfileInfo userProfile);
}
