/*
 * Fetches clinician availability and delivers it to an AvailabilityCallback on the main thread.
 * buildAvailabilityObservable picks one of three endpoints. fetchAvailability runs the chosen
 * request and turns a response whose success flag is false into an ApiErrorException built from
 * the response code.
 */
package app.appointment.api;

import app.api.AvailabilityCallback;
import app.api.ClinicianAvailabilityApi;

import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.network.ClinicianAvailabilityRequestInfo;
import com.evdabex.telekardia.models.network.ClinicianAvailabilityResponse;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.utils.ApiErrorException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class ClinicianAvailabilityClient {
    private ClinicianAvailabilityApi api;

    public ClinicianAvailabilityClient(ClinicianAvailabilityApi api) {
        this.api = api;
    }

    /**
     * The team-member endpoint is used only when both ids are non-null; a single id is ignored.
     * Otherwise the global current appointment decides. When it is marked isPreviousVersion, the
     * range endpoint is called without channel type, country or region. In every other case,
     * including no current appointment, channel availability is queried.
     */
    private Observable<ClinicianAvailabilityResponse> buildAvailabilityObservable(String teamId, String memberId, ClinicianAvailabilityRequestInfo requestInfo) {
        if (teamId != null && memberId != null) {
            return api.getTeamMemberAvailability(teamId, memberId, requestInfo.getAppointmentChannelType(), requestInfo.getCountry(), requestInfo.getRegion(), requestInfo.getStartDate(), requestInfo.getEndDate(), requestInfo.getBookedSlotsRequired(), requestInfo.getOffsetInMinutes(), requestInfo.getTimeZoneIdentifier());
        }
        ScheduledAppointmentInfo currentAppointment = WelnoNiaAppointment.getCurrentAppointment();
        if (currentAppointment != null && currentAppointment.isPreviousVersion()) {
            return api.getAvailabilityRange(requestInfo.getStartDate(), requestInfo.getEndDate(), requestInfo.getBookedSlotsRequired(), requestInfo.getOffsetInMinutes(), requestInfo.getTimeZoneIdentifier());
        }
        return api.getChannelAvailability(requestInfo.getAppointmentChannelType(), requestInfo.getCountry(), requestInfo.getRegion(), requestInfo.getStartDate(), requestInfo.getEndDate(), requestInfo.getBookedSlotsRequired(), requestInfo.getOffsetInMinutes(), requestInfo.getTimeZoneIdentifier());
    }

    private void fetchAvailability(String teamId, String memberId, final ClinicianAvailabilityRequestInfo request, final AvailabilityCallback callback) {
        buildAvailabilityObservable(teamId, memberId, request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<ClinicianAvailabilityResponse>() {
            @Override
            public void onNext(@NonNull ClinicianAvailabilityResponse response) {
                Throwable error;
                // A false success flag is reported as an error even though the call itself
                // returned, so onAvailability only ever receives successful responses.
                if (response.getSuccess()) {
                    // Empty slots are added according to the request before delivery. The success
                    // flag is then copied into the nested availability object, so code holding
                    // only getAvailability still sees it.
                    response.addEmptySlotsForRequest(request);
                    response.getAvailability().setSuccess(response.getSuccess());
                    callback.onAvailability(response);
                } else {
                    error = new ApiErrorException(response.getCode().intValue());
                    callback.onError(error);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                callback.onError(e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Public entry; pass null for either id to skip the team-member endpoint.
     */
    public void requestAvailability(String teamId, String teamMemberId, ClinicianAvailabilityRequestInfo request, AvailabilityCallback callback) {
        fetchAvailability(teamId, teamMemberId, request, callback);
    }
}
