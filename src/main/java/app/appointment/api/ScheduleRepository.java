/*
 * Locks and releases schedule slots through ScheduleSlotApi, with requests on the io scheduler and
 * callbacks on the Android main thread. Locking flows from lockSchedule to dispatchLockSchedule to
 * chooseLockRequest, which picks between a legacy endpoint and a current one based on the app-wide
 * current appointment. fetchDefaultResult calls the slot-lock release endpoint and passes its
 * result to ApiCallback.onSuccess unchecked.
 */
package app.appointment.api;

import app.api.ScheduleSlotApi;
import app.api.BlockScheduleCallback;
import app.api.ApiCallback;

import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.network.BlockScheduleRequestInfo;
import com.evdabex.telekardia.models.network.LockedScheduleReusltInfo;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class ScheduleRepository {

    private ScheduleSlotApi scheduleService;

    public ScheduleRepository ( ScheduleSlotApi scheduleSlotApi ){
        this.scheduleService = scheduleSlotApi;
    }

    private Observable<LockedScheduleReusltInfo> chooseLockRequest(String authToken, String appontmentId, String patientId,
                                                                   BlockScheduleRequestInfo requestInfo ){

        // Read at the moment the request is built; if there is no current appointment, the current
        // endpoint is used.
        ScheduledAppointmentInfo currentAppointment = WelnoNiaAppointment.getCurrentAppointment();
        if ( currentAppointment != null && currentAppointment.isPreviousVersion() ){
            // Appointments marked as a previous version get the legacy endpoint, with the body
            // converted by getPreviousVersionLockRequest rather than the full
            // BlockScheduleRequestInfo.
            return this.scheduleService.blockScheduleLegacy( authToken, appontmentId, patientId,
                    requestInfo.getPreviousVersionLockRequest() );
        } else {
            return this.scheduleService.blockSchedule(authToken,appontmentId,patientId,requestInfo);
        }

    }

    private void dispatchLockSchedule ( String authToken, String slotId, String mCurrentClinicianId,
                                                    BlockScheduleRequestInfo requestInfo, BlockScheduleCallback callback) {

        // The endpoint is chosen here, before subscription, so a change of current appointment
        // after this point does not switch it.
        chooseLockRequest(authToken,slotId,mCurrentClinicianId,requestInfo)
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new DisposableObserver<LockedScheduleReusltInfo>() {
                    @Override
                    public void onNext ( @NonNull LockedScheduleReusltInfo blockSchedulePostResultInfo ) {
                        // Passed through without checking a success flag; with no retry, a failure
                        // reaches onError once.
                        callback.onBlockSchedule( blockSchedulePostResultInfo );
                    }

                    @Override
                    public void onError ( @NonNull Throwable e ) {
                        callback.onError( e );
                    }

                    @Override
                    public void onComplete () {

                    }
                } );

    }

    public void lockSchedule(String appointmentId, String authToken,
                                           String scheduleSlotId,
                                           BlockScheduleRequestInfo postBlockSlotRequestInfo,
                                           BlockScheduleCallback callback) {

        // Public entry point that leaves both the endpoint choice and the threading to
        // dispatchLockSchedule.
        dispatchLockSchedule( appointmentId,authToken,scheduleSlotId,postBlockSlotRequestInfo, callback );

    }

    public void fetchDefaultResult ( String appointmentId, String authToken, ApiCallback callback ){
        // Calls releaseSlotLock with the appointment id and token; the response goes to onSuccess
        // without its status being inspected.
        this.scheduleService.releaseSlotLock( appointmentId , authToken )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new DisposableObserver<TeleKardiaApiDefaultResultInfo>() {
                    @Override
                    public void onNext ( @NonNull TeleKardiaApiDefaultResultInfo teleKardiaApiDefaultResultInfo ) {
                        callback.onSuccess( teleKardiaApiDefaultResultInfo );
                    }

                    @Override
                    public void onError ( @NonNull Throwable e ) {
                        callback.onError( e );
                    }

                    @Override
                    public void onComplete () {

                    }
                } );
    }
}
