/*
 * Places and releases holds on appointment slots for a patient. The v1 block call takes the nested
 * PreviousVersion body and the v3 call takes BlockScheduleRequestInfo. Both return the lock result
 * that BlockScheduleCallback accepts. releaseSlotLock takes a lock id in the path.
 */
package app.api;

import com.evdabex.telekardia.models.network.BlockScheduleRequestInfo;
import com.evdabex.telekardia.models.network.LockedScheduleReusltInfo;
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ScheduleSlotApi {

    /**
     * teamId and memberId are query values, so a null one is omitted rather than rejected. The
     * same holds for blockSchedule.
     */
    @POST("/api/v1/patients/{patientId}/appointment/slots/block")
    Observable<LockedScheduleReusltInfo> blockScheduleLegacy(@Path("patientId") String patientId,
                                                       @Query("teamId") String teamId,
                                                       @Query("memberId") String memberId,
                                                       @Body BlockScheduleRequestInfo.PreviousVersion blockScheduleRequestInfo);

    @POST("/api/v3/patients/{patientId}/appointment/slots/block")
    Observable<LockedScheduleReusltInfo> blockSchedule(@Path("patientId") String patientId,
                                                       @Query("teamId") String teamId,
                                                       @Query("memberId") String memberId,
                                                       @Body BlockScheduleRequestInfo blockScheduleRequestInfo);

    /**
     * The release path uses plural 'appointments' while both block paths use singular
     * 'appointment'; keep each as written.
     */
    @DELETE("/api/v1/patients/{patientId}/appointments/slots/{lockId}/release")
    Observable<TeleKardiaApiDefaultResultInfo> releaseSlotLock(@Path("patientId") String patientId,
                                                         @Path("lockId") String lockId);
}
