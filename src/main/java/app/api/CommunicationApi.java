/*
 * Fetches per-appointment session tokens and call status over Retrofit. The two token calls share
 * one result type, the one ChatSessionCallback accepts.
 */
package app.api;

import com.evdabex.telekardia.models.network.CallStatusResult;
import com.evdabex.telekardia.models.network.CommunicationChatSessionResult;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface CommunicationApi {

    /**
     * Differs from getChatToken only in the av path segment.
     */
    @GET("/api/v1/patients/{patientId}/appointments/{appointmentId}/av/token")
    Observable<CommunicationChatSessionResult> getAvToken(@Path("patientId") String patientId,
            @Path("appointmentId") String appointmentId);

    @GET("/api/v1/patients/{patientId}/appointments/{appointmentId}/chat/token")
    Observable<CommunicationChatSessionResult> getChatToken(@Path("patientId") String patientId,
                                                            @Path("appointmentId") String appointmentId);

    /**
     * Uses the singular 'patient' segment, unlike the two token routes, which use the plural
     * 'patients'.
     */
    @GET("/api/v1/patient/{patientId}/appointments/{appointmentId}/callstatus")
    Observable<CallStatusResult> getCallStatus(@Path("patientId") String patientId,
                                               @Path("appointmentId") String appointmentId);
}
