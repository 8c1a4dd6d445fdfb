/*
 * Retrieves an appointment's post-encounter summary and requests an over-read report download,
 * each as a Retrofit Observable.
 */
package app.api;

import com.evdabex.telekardia.models.network.AppointmentPostEncounterSummaryResult;
import com.evdabex.telekardia.models.network.DownloadOverReadReportRequestInfo;
import com.evdabex.telekardia.models.network.DownloadOverReadReportResult;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EncounterApi {
    /**
     * The zone offset key here is timeZoneOffset, not offsetInMinutes as in the appointment calls;
     * each key is sent exactly as written.
     */
    @GET("/api/v1/patients/{patientId}/appointments/{appointmentId}/consultations")
    Observable<AppointmentPostEncounterSummaryResult> getPostEncounterSummary(
        @Path("patientId") String patientId,
        @Path("appointmentId") String appointmentId,
        @Query("timeZoneOffset") Integer timeZoneOffset, @Query("timeZone") String timeZone);

    /**
     * Scoped by patient only. Everything else travels in the request body, and the result is the
     * type OverReadReportCallback accepts.
     */
    @POST("/api/v1/patients/{patientId}/encounters/overread-report/download")
    Observable<DownloadOverReadReportResult> downloadOverReadReport(@Path("patientId") String patientId,
                                                                    @Body DownloadOverReadReportRequestInfo downloadOverReadReportRequestInfo);
}
