/*
 * Reads and writes an appointment's intake form at one shared path, using GET to read and POST to
 * submit.
 */
package app.api;

import com.evdabex.telekardia.models.network.IntakeFormResultInfo;
import com.evdabex.telekardia.models.network.UpdateIntakeFormRequest;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IntakeFormApi {

    /**
     * Submitting sends the zone offset and time zone as query values next to the body, and null
     * ones are omitted. Both calls return IntakeFormResultInfo.
     */
    @POST("/api/v1/patients/{patientId}/appointments/{appointmentId}/intakeform")
    Observable<IntakeFormResultInfo> submitIntakeForm(@Path("patientId") String patientId,
                                                      @Path("appointmentId") String appointmentId,
                                                      @Query("timeZoneOffset") Integer timeZoneOffset,
                                                      @Query("timeZone") String timeZone,
                                             @Body UpdateIntakeFormRequest updateIntakeFormRequest);

    /**
     * Takes no zone parameters, unlike submitIntakeForm on the same path.
     */
    @GET("/api/v1/patients/{patientId}/appointments/{appointmentId}/intakeform")
    Observable<IntakeFormResultInfo> getIntakeForm(@Path("patientId") String patientId,
            @Path("appointmentId") String appointmentId);
}
