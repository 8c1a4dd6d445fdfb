/*
 * Declares the Retrofit HTTP contract for a patient's appointments: listing, fetching, creating,
 * updating, rescheduling and cancelling them, plus pricing, payment retry, communication modes,
 * calendar entries and intake details such as symptoms, reasons, health details and history
 * sections. Each method only describes a request. Retrofit builds the implementation, and through
 * the RxJava adapter it sends the call each time the returned Observable is subscribed. Paths
 * start with a slash, so they resolve from the host root of the base URL. Boxed query values left
 * null are dropped from the URL, while a null @Path value makes Retrofit throw before anything is
 * sent.
 */
package app.api;

import com.evdabex.telekardia.models.network.AppointmentChannelTypeRequest;
import com.evdabex.telekardia.models.network.AppointmentCostResultInfo;
import com.evdabex.telekardia.models.network.AppointmentNotesInfo;
import com.evdabex.telekardia.models.network.CalendarEventInfo;
import com.evdabex.telekardia.models.network.CalendarEventResponse;
import com.evdabex.telekardia.models.network.CommunicationModesResponse;
import com.evdabex.telekardia.models.network.CreateAppointmentRequestInfo;
import com.evdabex.telekardia.models.network.CreateAppointmentResultInfo;
import com.evdabex.telekardia.models.network.RetryPaymentRequest;
import com.evdabex.telekardia.models.network.ScheduledAppointmentResultInfo;
import com.evdabex.telekardia.models.network.SingleAppointmentResponse;
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;
import com.evdabex.telekardia.models.network.UpdateAppointmentRequestInfo;
import com.evdabex.telekardia.models.network.UpdateEkgDetailRequest;
import com.evdabex.telekardia.models.network.UpdateReasonForVisitRequest;
import com.evdabex.telekardia.models.network.intake.ReasonForVisitResponseInfo;
import com.evdabex.telekardia.models.network.intake.SymptomListResponseInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaHealthDetailsResponse;
import com.evdabex.telekardia.models.network.intake.WelnoNiaIntakeFormRequestInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaUpdateHealthDetailsRequestInfo;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AppointmentApi {

    /**
     * Lists appointments in a time window. startTime and endTime are passed through as plain
     * strings, so their format is whatever the caller builds. offsetInMinutes and timeZone are
     * both sent, so the server gets the caller's zone in both forms.
     */
    @GET("/api/v3/patients/{patientId}/appointments")
    Observable<ScheduledAppointmentResultInfo> getAppointments(
            @Path("patientId") String patientId,
            @Query("startTime") String startTime,
            @Query("endTime") String endTime,
            @Query("offsetInMinutes") Integer offsetInMinutes,
            @Query("timeZone") String timeZone);

    /**
     * Creates an appointment on the v5 route. updateAppointment reuses the same body type, and the
     * result type is the one AppointmentCallback and CreateAppointmentCallback accept.
     */
    @POST("/api/v5/patients/{patientId}/appointments")
    Observable<CreateAppointmentResultInfo> createAppointment(@Path("patientId") String patientId,
                                                              @Body CreateAppointmentRequestInfo createAppointmentRequestInfo);

    /**
     * PUT to the v5 route with a full create-style body. rescheduleAppointment hits the same URL
     * shape on v3 with UpdateAppointmentRequestInfo, so choose between them by the body you build.
     */
    @PUT("/api/v5/patients/{patientId}/appointments/{appointmentId}")
    Observable<CreateAppointmentResultInfo> updateAppointment(@Path("patientId") String patientId,
                                                              @Path("appointmentId") String appointmentId,
                                                              @Body CreateAppointmentRequestInfo updateAppointmentRequestInfo);

    /**
     * Takes no parameters, so this request does not tie the returned price to any patient or
     * appointment. Its result type is the one AppointmentCostCallback accepts.
     */
    @GET("/api/v1/appointment-price-info")
    Observable<AppointmentCostResultInfo> getAppointmentPrice();

    /**
     * Same URL shape as updateAppointment except for the v3 segment and the body type. Both return
     * the create result type.
     */
    @PUT("/api/v3/patients/{patientId}/appointments/{appointmentId}")
    Observable<CreateAppointmentResultInfo> rescheduleAppointment(@Path("patientId") String patientId,
                                                                  @Path("appointmentId") String appointmentId,
                                                                  @Body UpdateAppointmentRequestInfo updateAppointmentRequestInfo);

    /**
     * The cancellation reason goes as a URL-encoded query value, not as a body, and a null reason
     * is left out. The path uses the singular 'appointment' segment, unlike the create and update
     * routes; keep it exactly as written.
     */
    @DELETE("/api/v2/patients/{patientId}/appointment/{appointmentId}")
    Observable<TeleKardiaApiDefaultResultInfo> cancelAppointment(@Path("patientId") String patientId,
                                                                 @Path("appointmentId") String appointmentId, @Query("reason") String reason);

    /**
     * Fetches one appointment through the singular 'appointment' segment and takes the same zone
     * pair as getAppointments.
     */
    @GET("/api/v3/patients/{patientId}/appointment/{appointmentId}")
    Observable<SingleAppointmentResponse> getAppointment(@Path("patientId") String patientId,
                                                         @Path("appointmentId") String appointmentId,
                                                         @Query("offsetInMinutes") Integer offsetInMinutes,
                                                         @Query("timeZone") String timeZone);

    /**
     * Posts notes for one appointment and returns the shared default result, the type
     * NotesCallback receives.
     */
    @POST("/api/v1/patients/{patientId}/appointment/{appointmentId}/notes")
    Observable<TeleKardiaApiDefaultResultInfo> addAppointmentNotes(@Path("patientId") String patientId,
                                                                   @Path("appointmentId") String appointmentId,
                                                                   @Body AppointmentNotesInfo appointmentNotesInfo);

    /**
     * Combines a singular 'patient' segment with a plural 'appointments' segment. The response is
     * the type CalendarEventCallback receives.
     */
    @POST("/api/v1/patient/{patientId}/appointments/{appointmentId}/devicecalendar")
    Observable<CalendarEventResponse> addDeviceCalendar(@Path("patientId") String patientId,
                                                        @Path("appointmentId") String appointmentId,
                                                        @Body CalendarEventInfo calendarEventInfo);

    @PUT("/api/v1/patient/{patientId}/appointments/{appointmentId}/call/connect/status")
    Observable<TeleKardiaApiDefaultResultInfo> updateCallConnectStatus(@Path("patientId") String patientId,
                                                     @Path("appointmentId") String appointmentId);

    /**
     * The five history endpoints share WelnoNiaIntakeFormRequestInfo and differ only in the
     * last path segment.
     */
    @POST("/api/v1/patient/{patientId}/appointments/{appointmentId}/medications")
    Observable<TeleKardiaApiDefaultResultInfo> submitMedications(@Path("patientId") String patientId,
                                                                 @Path("appointmentId") String appointmentId,
                                                                 @Body WelnoNiaIntakeFormRequestInfo body);

    @POST("/api/v1/patient/{patientId}/appointments/{appointmentId}/familyhistory")
    Observable<TeleKardiaApiDefaultResultInfo> submitFamilyHistory(@Path("patientId") String patientId,
                                                                   @Path("appointmentId") String appointmentId,
                                                                   @Body WelnoNiaIntakeFormRequestInfo body);

    @POST("/api/v1/patient/{patientId}/appointments/{appointmentId}/medicalhistory")
    Observable<TeleKardiaApiDefaultResultInfo> submitMedicalHistory(@Path("patientId") String patientId,
                                                                    @Path("appointmentId") String appointmentId,
                                                                    @Body WelnoNiaIntakeFormRequestInfo body);

    @POST("/api/v1/patient/{patientId}/appointments/{appointmentId}/socialhistory")
    Observable<TeleKardiaApiDefaultResultInfo> submitSocialHistory(@Path("patientId") String patientId,
                                                                   @Path("appointmentId") String appointmentId,
                                                                   @Body WelnoNiaIntakeFormRequestInfo body);

    /**
     * All five history posts return the shared default result type, which IntakeResultCallback,
     * MedicalResultCallback and SocialResultCallback also accept.
     */
    @POST("/api/v1/patient/{patientId}/appointments/{appointmentId}/surgicalhistory")
    Observable<TeleKardiaApiDefaultResultInfo> submitSurgicalHistory(@Path("patientId") String patientId,
                                                                     @Path("appointmentId") String appointmentId,
                                                                     @Body WelnoNiaIntakeFormRequestInfo body);

    /**
     * Retries payment for an existing appointment on the v2 route. The RetryPaymentRequest is
     * serialized as the body by the configured converter.
     */
    @POST("/api/v2/patient/{patientId}/appointments/{appointmentId}/retrypayment")
    Observable<TeleKardiaApiDefaultResultInfo> retryPayment(@Path("patientId") String patientId,
                                                            @Path("appointmentId") String appointmentId,
                                                            @Body RetryPaymentRequest retryPaymentRequest);

    /**
     * Scoped to one team by path only. getClinicianCommunicationModes, by contrast, filters by
     * location and dates in the query.
     */
    @GET("/api/v2/communication-modes/teams/{teamId}")
    Observable<CommunicationModesResponse> getTeamCommunicationModes(@Path("teamId") String teamId);

    /**
     * Declared with endDate before startDate. Both are Strings, so the compiler will not catch
     * swapped arguments; pass them in this order.
     */
    @GET("/api/v3/teams/clinicians/communication-modes")
    Observable<CommunicationModesResponse> getClinicianCommunicationModes(@Query("country") String country,
                                                                          @Query("region") String region,
                                                                          @Query("endDate") String endDate,
                                                                          @Query("startDate") String startDate,
                                                                          @Query("timeZone") String timeZone);

    @POST("/api/v1/patient/{patientId}/appointments/{appointmentId}/channeltype")
    Observable<TeleKardiaApiDefaultResultInfo> updateChannelType(@Path("patientId") String patientId,
                                                        @Path("appointmentId") String appointmentId,
            @Body AppointmentChannelTypeRequest appointmentChannelTypeRequest);

    /**
     * Reads health details under the plural 'patients' segment, with appointmentId as a query
     * value. A null appointmentId sends the request without it.
     */
    @GET("/api/v1/patients/{patientId}/healthdetails")
    Observable<WelnoNiaHealthDetailsResponse> getHealthDetails(@Path("patientId") String patientId,
        @Query("appointmentId") String appointmentId);

    /**
     * Writes health details with appointmentId in the path under the singular 'patient' segment,
     * so, unlike getHealthDetails, it cannot be called with a null appointmentId.
     */
    @POST("/api/v1/patient/{patientId}/appointments/{appointmentId}/healthdetails")
    Observable<TeleKardiaApiDefaultResultInfo> updateHealthDetails(@Path("patientId") String patientId,
        @Path("appointmentId") String appointmentId,
        @Body WelnoNiaUpdateHealthDetailsRequestInfo updateHealthDetailsRequest);

    /**
     * Same URL as getSymptoms minus the appointmentId query value. getSymptoms with a null
     * appointmentId produces an identical request.
     */
    @GET("/api/v1/patients/{patientId}/symptoms")
    Observable<SymptomListResponseInfo> getSymptomList(@Path("patientId") String patientId);

    @GET("/api/v1/patients/{patientId}/symptoms")
    Observable<SymptomListResponseInfo> getSymptoms(@Path("patientId") String patientId, @Query(value = "appointmentId") String appointmentId);

    /**
     * Lists reasons scoped only by patient on the v2 route. updateReasonForVisit posts an
     * UpdateReasonForVisitRequest for a single appointment.
     */
    @GET("/api/v2/patient/{patientId}/reasons")
    Observable<ReasonForVisitResponseInfo> getReasonsForVisit(@Path("patientId") String patientId);

    @POST("/api/v1/patient/{patientId}/appointments/{appointmentId}/reasons")
    Observable<TeleKardiaApiDefaultResultInfo> updateReasonForVisit(@Path("patientId") String patientId,
            @Path("appointmentId") String appointmentId,
            @Body UpdateReasonForVisitRequest updateReasonForVisitRequest);

    /**
     * Posts an UpdateEkgDetailRequest for one appointment and returns the shared default result
     * type.
     */
    @POST("/api/v1/patient/{patientId}/appointments/{appointmentId}/ekg")
    Observable<TeleKardiaApiDefaultResultInfo> updateEkgDetail(@Path("patientId") String patientId,
            @Path("appointmentId") String appointmentId,
            @Body UpdateEkgDetailRequest updateDetailRequest);

}
