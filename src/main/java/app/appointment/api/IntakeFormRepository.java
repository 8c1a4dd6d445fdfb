/*
 * Reads and submits an appointment's intake form through IntakeFormApi, subscribing on the io
 * scheduler and calling back on the Android main thread. Both methods report through the same
 * IntakeFormCallback, so a caller receives the form in onIntakeForm after a fetch and after an
 * update alike. The update also sends the time-zone offset in minutes and the zone id next to the
 * form.
 */
package app.appointment.api;

import app.api.IntakeFormApi;
import app.api.IntakeFormCallback;

import com.evdabex.telekardia.models.network.IntakeFormResultInfo;
import com.evdabex.telekardia.models.network.UpdateIntakeFormRequest;
import com.evdabex.telekardia.utils.AppUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class IntakeFormRepository {

    private IntakeFormApi intakeFormService;

    public IntakeFormRepository ( IntakeFormApi intakeFormService ){
        this.intakeFormService = intakeFormService;
    }


    public void fetchIntakeForm( String appointmentID, String authToken,  IntakeFormCallback callback ){
        // There is no retry, so a failure is delivered to onError once.
        this.intakeFormService.getIntakeForm( appointmentID,  authToken )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new DisposableObserver<IntakeFormResultInfo>() {
                    @Override
                    public void onNext(@NonNull IntakeFormResultInfo intakeFormResultInfo) {
                       callback.onIntakeForm( intakeFormResultInfo );
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        callback.onError( e );
                    }

                    @Override
                    public void onComplete() {

                    }
                } );

    }

    public void updateIntakeForm( String appointmentId, String authToken,
                                                         UpdateIntakeFormRequest intakeFormRequest,
                                                         IntakeFormCallback callback ){

        // Both values are read when the method is called and sent as separate request arguments; a
        // zone change after this point does not affect the request.
        final Integer tzOffset = AppUtils.getTimeZoneOffsetMinutes();
        final String ianaTimezone = AppUtils.getTimeZoneId();

        this.intakeFormService.submitIntakeForm( appointmentId, authToken, tzOffset, ianaTimezone, intakeFormRequest )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new DisposableObserver<IntakeFormResultInfo>() {
                    @Override
                    public void onNext ( @NonNull IntakeFormResultInfo intakeFormResultInfo ) {

                        // The returned form is passed on as received, without checking a success
                        // flag.
                        callback.onIntakeForm( intakeFormResultInfo );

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
