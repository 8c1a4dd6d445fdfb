/*
 * Describes three Retrofit GET calls for clinician availability blocks, all returning the response
 * type AvailabilityCallback accepts. The v2 range call filters only by dates, the booked-slot flag
 * and zone. The v3 range call adds channelType, country and region. The member call applies the v3
 * filters to one team member named in the path. Boxed Integer and Boolean parameters are dropped
 * from the URL when null.
 */
package app.api;

import com.evdabex.telekardia.models.network.ClinicianAvailabilityResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ClinicianAvailabilityApi {

    /**
     * Parameter order here is startDate then endDate, the reverse of
     * getClinicianCommunicationModes in AppointmentApi.
     */
    @GET("/api/v2/teams/clinicians/availability-blocks/range")
    Observable<ClinicianAvailabilityResponse> getAvailabilityRange(@Query("startDate") String startDate,
                                                                   @Query("endDate") String endDate,
                                                                   @Query("isBookedSlotsRequired") Boolean isBookedSlotsRequired,
                                                                   @Query("offsetInMinutes") Integer offsetInMinutes,
                                                                   @Query("timeZone") String timeZone);

    /**
     * Same path as getAvailabilityRange apart from the v3 segment. With channelType, country and
     * region all null, it sends the same query keys as the v2 call.
     */
    @GET("/api/v3/teams/clinicians/availability-blocks/range")
    Observable<ClinicianAvailabilityResponse> getChannelAvailability(@Query("channelType") Integer channelType,
                                                                     @Query("country") String country,
                                                                     @Query("region") String region,
                                                                     @Query("startDate") String startDate,
                                                                     @Query("endDate") String endDate,
                                                                     @Query("isBookedSlotsRequired") Boolean isBookedSlotsRequired,
                                                                     @Query("offsetInMinutes") Integer offsetInMinutes,
                                                                     @Query("timeZone") String timeZone);

    @GET("/api/v3/teams/{team-id}/clinicians/{member-id}/availability-blocks")
    Observable<ClinicianAvailabilityResponse> getTeamMemberAvailability(@Path("team-id") String teamId,
                                                                        @Path("member-id") String memberId,
                                                                        @Query("channelType") Integer channelType,
                                                                        @Query("country") String country,
                                                                        @Query("region") String region,
                                                                        @Query("startDate") String startDate,
                                                                        @Query("endDate") String endDate,
                                                                        @Query("isBookedSlotsRequired") Boolean isBookedSlotsRequired,
                                                                        @Query("offsetInMinutes") Integer offsetInMinutes,
                                                                        @Query("timeZone") String timeZone);

}
