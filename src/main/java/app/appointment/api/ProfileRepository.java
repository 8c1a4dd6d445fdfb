/*
 * Loads the patient configuration and a user profile, and saves profile changes, through
 * UserProfileApi on the io scheduler with callbacks on the Android main thread. The two reads
 * unwrap their responses: a true success flag hands only the inner configuration or result to the
 * callback, while a false one becomes an ApiErrorException sent to onError. The update passes its
 * response through unchecked to DefaultResultCallback and adds the time-zone offset and zone id
 * that are read at call time.
 */
package app.appointment.api;

import app.api.DefaultResultCallback;
import app.api.UserProfileApi;
import app.api.ConfigCallback;
import app.api.UserProfileCallback;

import com.evdabex.telekardia.models.network.WelnoNiaConfigurationResponse;
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;
import com.evdabex.telekardia.models.network.UerProfileResponseInfo;
import com.evdabex.telekardia.models.network.UserProfileInfo;
import com.evdabex.telekardia.utils.ApiErrorException;
import com.evdabex.telekardia.utils.AppUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class ProfileRepository {

    private UserProfileApi profileService;

    public ProfileRepository ( UserProfileApi userProfileApi ){
        this.profileService = userProfileApi;
    }

    public void fetchProfileConfiguration(String authToken ,ConfigCallback callback ){

        this.profileService.getPatientConfiguration( authToken )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new DisposableObserver<WelnoNiaConfigurationResponse>() {
                    @Override
                    public void onNext ( @NonNull WelnoNiaConfigurationResponse response ) {
                        // Only the configuration part is handed on; a failure carries just the
                        // code, with no message, unlike fetchUserProfile.
                        if ( response.getSuccess() )
                            callback.onConfiguration( response.getConfiguration() );
                        else
                            callback.onError(
                                    new ApiErrorException( response.getCode() )
                            );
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

    public void fetchUserProfile(String userId, UserProfileCallback callback ){

        // Only the user id is passed here, with no auth token, unlike fetchProfileConfiguration.
        this.profileService.getUserProfile( userId )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new DisposableObserver<UerProfileResponseInfo>() {
                    @Override
                    public void onNext ( @NonNull UerProfileResponseInfo userProfileResponseInfo ) {
                        // On success the callback gets getResult(), not the whole response; on
                        // failure both the message and the code go into the exception.
                        if ( userProfileResponseInfo.getSuccess() )
                            callback.onUserProfile( userProfileResponseInfo.getResult() );
                        else
                            callback.onError(
                                    new ApiErrorException( userProfileResponseInfo.getMessage(),
                                            userProfileResponseInfo.getCode() )
                            );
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

    public void updateUserProfile( UserProfileInfo profileInfo, DefaultResultCallback callback ){

        // Captured once when the method runs and sent with the update.
        final Integer tzOffset = AppUtils.getTimeZoneOffsetMinutes();
        final String ianaTimezone = AppUtils.getTimeZoneId();

        // The patient id is taken from profileInfo itself, so profileInfo must not be null; a null
        // one throws here, before any request is made.
        this.profileService.updateUserProfile( profileInfo.getPatientId(), tzOffset, ianaTimezone, profileInfo )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new DisposableObserver<TeleKardiaApiDefaultResultInfo>() {

                    @Override
                    public void onNext ( @NonNull TeleKardiaApiDefaultResultInfo defaultResultInfo ) {
                        // The default result is delivered as is, so callers must check its own
                        // status.
                        callback.onDefaultResult( defaultResultInfo );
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
