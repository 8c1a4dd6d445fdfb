/*
 * Wraps each call of an injected AppointmentApi in one pattern: the request runs on the RxJava io
 * scheduler, its result is delivered on the Android main thread, and a DisposableObserver forwards
 * each emitted value to one method of a caller-supplied callback and any failure to that
 * callback's onError. Every onComplete body is empty, so callers learn of success only through the
 * value method. The observers are not kept anywhere, so nothing in this class can cancel a request
 * once it has started. Two appointment-list paths also replace the list held by the
 * AppointmentManager singleton. getAppointments instead returns an Observable that the caller must
 * subscribe to and schedule.
 */
package app.appointment.api;

import app.api.AppointmentApi;
import app.api.CalendarEventCallback;
import app.api.CreateAppointmentCallback;
import app.api.GenericCallback;
import app.api.HealthDetailsCallback;
import app.api.IntakeResultCallback;
import app.api.MedicalResultCallback;
import app.api.NotesCallback;
import app.api.ReasonForVisitCallback;
import app.api.ReleaseCallback;
import app.api.SingleAppointmentCallback;
import app.api.SocialResultCallback;
import app.api.SymptomListCallback;
import app.api.AppointmentCallback;
import app.api.AppointmentCostCallback;
import app.api.CommunicationModesCallback;
import app.api.ScheduledAppointmentsCallback;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.network.AppointmentChannelTypeRequest;
import com.evdabex.telekardia.models.network.AppointmentCostResultInfo;
import com.evdabex.telekardia.models.network.AppointmentNotesInfo;
import com.evdabex.telekardia.models.network.CalendarEventInfo;
import com.evdabex.telekardia.models.network.CalendarEventResponse;
import com.evdabex.telekardia.models.network.CommunicationModeRequestInfo;
import com.evdabex.telekardia.models.network.CommunicationModesResponse;
import com.evdabex.telekardia.models.network.CreateAppointmentRequestInfo;
import com.evdabex.telekardia.models.network.CreateAppointmentResultInfo;
import com.evdabex.telekardia.models.network.GetAppointmentRequestInfo;
import com.evdabex.telekardia.models.network.RetryPaymentRequest;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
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
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.EncryptedPreferences;

import timber.log.Timber;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Holds no state but the api. Every public method except getAppointments starts its own request
 * and returns at once, and the outcome arrives later on the main thread.
 */
public class AppointmentApiClient
{
    /**
     * Source of every Observable in this class. The constructor sets it and nothing reassigns it.
     */
    private AppointmentApi api;

    /**
     * No null check is made here, so a null api fails with a NullPointerException on the first
     * request method rather than at construction.
     */
    public AppointmentApiClient(AppointmentApi api)
    {
        this.api = api;
    }

    /**
     * Sends the creation request with the caller's authorization value and reports through
     * onAppointmentCreated. createAppointmentWithCallback differs: it sends the same request type
     * to another endpoint, keyed by session and locale, and reports through a different callback
     * type.
     */
    public void createAppointment(String authorization,
                                  CreateAppointmentRequestInfo createAppointment,
                                  final AppointmentCallback callback)
    {
        // subscribeOn puts the network work on the io pool and observeOn moves delivery to the
        // main thread, so callback methods may touch UI. Dropping subscribeOn would run the
        // request on the calling thread. Dropping observeOn would run the callback on an io
        // thread.
        api.createAppointment(authorization, createAppointment)
           .subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(new DisposableObserver<CreateAppointmentResultInfo>()
           {
                @Override
                public void onNext(@NonNull CreateAppointmentResultInfo resultInfo)
                {
                    // Runs for each value the Observable emits, already on the main thread. The
                    // result object is passed on without inspection.
                    callback.onAppointmentCreated(resultInfo);
                }

               @Override
               public void onError(@NonNull Throwable e)
               {
                    // Every error reaches the callback unchanged. Nothing at this layer retries,
                    // maps or logs it.
                    callback.onError(e);
               }

               // Completion carries no data, and the callback interfaces used here receive only
               // values and errors.
               @Override
               public void onComplete()
               {

               }
           });

    }

    /**
     * Passes no authorization or session argument. The price request carries only what the api's
     * own transport adds.
     */
    public void getAppointmentCosts(final AppointmentCostCallback callback)
    {
        api.getAppointmentPrice()
           .subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(new DisposableObserver<AppointmentCostResultInfo>()
           {
               @Override
               public void onNext(@NonNull AppointmentCostResultInfo costsResult)
               {
                   // Handed over as is, with no success check. ClinicianAvailabilityClient, by
                   // contrast, inspects getSuccess before delivering.
                   callback.onAppointmentCost(costsResult);
               }

               @Override
               public void onError(@NonNull Throwable e)
               {
                   callback.onError(e);
               }

               @Override
               public void onComplete()
               {

               }
           });

    }

    /**
     * Goes by the code rather than the name: the call goes to the api's cancelAppointment endpoint
     * with value as its third argument, and the result comes back through onIntakeResult.
     */
    public void updateStringField(String authorization, String sessionId, String value, final IntakeResultCallback callback)
    {
        api.cancelAppointment(authorization, sessionId, value)
           .subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(new DisposableObserver<TeleKardiaApiDefaultResultInfo>()
           {
               @Override
               public void onNext(@NonNull TeleKardiaApiDefaultResultInfo resultInfo)
               {
                   callback.onIntakeResult(resultInfo);
               }

               @Override
               public void onError(@NonNull Throwable e)
               {
                   callback.onError(e);
               }

               @Override
               public void onComplete()
               {

               }
           });

    }

    /**
     * Sends the channel-type body for one session with the authorization value. The default result
     * reaches onMedicalResult of the given MedicalResultCallback.
     */
    public void updateChannelType(String authorization, String sessionId, AppointmentChannelTypeRequest value, final MedicalResultCallback callback)
    {
        api.updateChannelType(authorization, sessionId, value)
           .subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(new DisposableObserver<TeleKardiaApiDefaultResultInfo>()
           {
               @Override
               public void onNext(@NonNull TeleKardiaApiDefaultResultInfo resultInfo)
               {
                   callback.onMedicalResult(resultInfo);
               }

               @Override
               public void onError(@NonNull Throwable e)
               {
                   callback.onError(e);
               }

               @Override
               public void onComplete()
               {

               }
           });

    }

    /**
     * The request object goes out unchanged with the authorization value and session id. The reply
     * is delivered to onSocialResult.
     */
    public void updateReasonForVisit(String authorization, String sessionId, UpdateReasonForVisitRequest reasonForVisitRequest, final SocialResultCallback callback)
    {
        api.updateReasonForVisit(authorization, sessionId, reasonForVisitRequest)
           .subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(new DisposableObserver<TeleKardiaApiDefaultResultInfo>()
           {
               @Override
               public void onNext(@NonNull TeleKardiaApiDefaultResultInfo resultInfo)
               {
                   callback.onSocialResult(resultInfo);
               }

               @Override
               public void onError(@NonNull Throwable e)
               {
                   callback.onError(e);
               }

               @Override
               public void onComplete()
               {

               }
           });

    }

    /**
     * Five methods take the same WelnoNiaIntakeFormRequestInfo and NotesCallback and differ
     * only in endpoint. This one posts to submitSocialHistory, and none of the five names matches
     * its endpoint. The callback cannot tell which section succeeded.
     */
    public void updateIntakeDetails(String authorization, String sessionId, WelnoNiaIntakeFormRequestInfo value, final NotesCallback callback)
    {
        api.submitSocialHistory(authorization, sessionId, value)
           .subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(new DisposableObserver<TeleKardiaApiDefaultResultInfo>()
           {
               @Override
               public void onNext(@NonNull TeleKardiaApiDefaultResultInfo resultInfo)
               {
                   callback.onNotesResult(resultInfo);
               }

               @Override
               public void onError(@NonNull Throwable e)
               {
                   callback.onError(e);
               }

               @Override
               public void onComplete()
               {

               }
           });

    }

    /**
     * One of the five intake-form senders described at updateIntakeDetails; this one targets the
     * medications section.
     */
    public void updateIntakeForm(String authorization, String sessionId, WelnoNiaIntakeFormRequestInfo value, final NotesCallback callback)
    {
        api.submitMedications(authorization, sessionId, value)
           .subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(new DisposableObserver<TeleKardiaApiDefaultResultInfo>()
           {
               @Override
               public void onNext(@NonNull TeleKardiaApiDefaultResultInfo resultInfo)
               {
                   callback.onNotesResult(resultInfo);
               }

               @Override
               public void onError(@NonNull Throwable e)
               {
                   callback.onError(e);
               }

               @Override
               public void onComplete()
               {

               }
           });

    }

    /**
     * Another of the five intake-form senders; this one targets the surgical history section,
     * again reporting only through onNotesResult.
     */
    public void saveIntakeForm(String authorization, String sessionId, WelnoNiaIntakeFormRequestInfo value, final NotesCallback callback)
    {
        api.submitSurgicalHistory(authorization, sessionId, value)
           .subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(new DisposableObserver<TeleKardiaApiDefaultResultInfo>()
           {
               @Override
               public void onNext(@NonNull TeleKardiaApiDefaultResultInfo resultInfo)
               {
                   callback.onNotesResult(resultInfo);
               }

               @Override
               public void onError(@NonNull Throwable e)
               {
                   callback.onError(e);
               }

               @Override
               public void onComplete()
               {

               }
           });

    }

    /**
     * Takes its own request type rather than the intake-form body, yet reports through the same
     * onNotesResult. A NotesCallback shared with the intake-form senders therefore receives this
     * result in the same way as theirs.
     */
    public void updateHealthDetails(String authorization, String sessionId, WelnoNiaUpdateHealthDetailsRequestInfo energyLevelRequestInfo, final NotesCallback callback)
    {
        api.updateHealthDetails(authorization, sessionId, energyLevelRequestInfo)
           .subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(new DisposableObserver<TeleKardiaApiDefaultResultInfo>()
           {
               @Override
               public void onNext(@NonNull TeleKardiaApiDefaultResultInfo resultInfo)
               {
                   callback.onNotesResult(resultInfo);
               }

               @Override
               public void onError(@NonNull Throwable e)
               {
                   callback.onError(e);
               }

               @Override
               public void onComplete()
               {

               }
           });

    }

    /**
     * The reply arrives through onReleaseResult of a ReleaseCallback, although the request adds
     * notes.
     */
    public void updateNotes(String authorization, String sessionId, String value, final ReleaseCallback callback)
    {
        // The only method here that builds its request body itself. The raw string is wrapped in a
        // new AppointmentNotesInfo on each call, and no check is made on value before wrapping.
        AppointmentNotesInfo notesInfo = new AppointmentNotesInfo(value);
        api.addAppointmentNotes(authorization, sessionId, notesInfo)
           .subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(new DisposableObserver<TeleKardiaApiDefaultResultInfo>()
           {
               @Override
               public void onNext(@NonNull TeleKardiaApiDefaultResultInfo resultInfo)
               {
                   callback.onReleaseResult(resultInfo);
               }

               @Override
               public void onError(@NonNull Throwable e)
               {
                   callback.onError(e);
               }

               @Override
               public void onComplete()
               {

               }
           });

    }

    /**
     * Keyed by appointmentId rather than a session id and posted to addDeviceCalendar. Its own
     * CalendarEventResponse type, not the default result, reaches onCalendarEvent.
     */
    public void createCalendarEvent(String authorization,
                                          String appointmentId,
                                          CalendarEventInfo createCalendarEvent,
                                          final CalendarEventCallback callback)
    {
        api.addDeviceCalendar(authorization, appointmentId, createCalendarEvent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<CalendarEventResponse>()
                {
                    @Override
                    public void onNext(@NonNull CalendarEventResponse resultInfo)
                    {
                        callback.onCalendarEvent(resultInfo);
                    }

                    @Override
                    public void onError(@NonNull Throwable e)
                    {
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });

    }

    /**
     * Intake-form sender for the medical history section. It shares the request type and
     * NotesCallback delivery with the other four.
     */
    public void submitIntakeForm(String authorization, String sessionId, WelnoNiaIntakeFormRequestInfo intakeFormRequest, final NotesCallback callback)
    {
        api.submitMedicalHistory(authorization, sessionId, intakeFormRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<TeleKardiaApiDefaultResultInfo>()
                {
                    @Override
                    public void onNext(@NonNull TeleKardiaApiDefaultResultInfo result)
                    {
                        callback.onNotesResult(result);
                    }

                    @Override
                    public void onError(@NonNull Throwable e)
                    {
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });
    }

    /**
     * Sends the EKG detail request for a session. Like the intake-form senders, it reports only
     * through onNotesResult.
     */
    public void updateEkgDetail(String authorization, String sessionId, UpdateEkgDetailRequest ekgDetailRequest, final NotesCallback callback)
    {
        api.updateEkgDetail(authorization, sessionId, ekgDetailRequest)
           .subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(new DisposableObserver<TeleKardiaApiDefaultResultInfo>()
           {
               @Override
               public void onNext(@NonNull TeleKardiaApiDefaultResultInfo result)
               {
                   callback.onNotesResult(result);
               }

               @Override
               public void onError(@NonNull Throwable e)
               {
                   callback.onError(e);
               }

               @Override
               public void onComplete()
               {

               }
           });
    }

    /**
     * Intake-form sender for the family history section. The suffix in its name does not change
     * its behaviour: every method here takes a callback.
     */
    public void submitIntakeFormWithCallback(String authorization, String sessionId, WelnoNiaIntakeFormRequestInfo intakeFormRequest, final NotesCallback callback)
    {
        api.submitFamilyHistory(authorization, sessionId, intakeFormRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<TeleKardiaApiDefaultResultInfo>()
                {
                    @Override
                    public void onNext(@NonNull TeleKardiaApiDefaultResultInfo result)
                    {
                        callback.onNotesResult(result);
                    }

                    @Override
                    public void onError(@NonNull Throwable e)
                    {
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });
    }

    /**
     * Session overload, sent with authorization. The two-argument overload below fetches by locale
     * without credentials. Both deliver the same SymptomListResponseInfo type to onSymptomList, so
     * the callback alone cannot tell which overload ran.
     */
    public void getSymptoms(String authorization, String sessionId, final SymptomListCallback callback)
    {
        api.getSymptoms(authorization, sessionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<SymptomListResponseInfo>()
                {
                    @Override
                    public void onNext(@NonNull SymptomListResponseInfo result)
                    {
                        callback.onSymptomList(result);
                    }

                    @Override
                    public void onError(@NonNull Throwable e)
                    {
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });
    }

    /**
     * Locale-only overload. It sends no session or authorization value and calls getSymptomList,
     * not getSymptoms.
     */
    public void getSymptoms(String locale, final SymptomListCallback callback)
    {
        api.getSymptomList(locale)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<SymptomListResponseInfo>()
                {
                    @Override
                    public void onNext(@NonNull SymptomListResponseInfo result)
                    {
                        callback.onSymptomList(result);
                    }

                    @Override
                    public void onError(@NonNull Throwable e)
                    {
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });
    }

    /**
     * Only a session id is sent, with no authorization value, and the response is delivered as is.
     */
    public void getReasonForVisit(String sessionId, final ReasonForVisitCallback callback)
    {
        api.getReasonsForVisit(sessionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ReasonForVisitResponseInfo>()
                {
                    @Override
                    public void onNext(@NonNull ReasonForVisitResponseInfo result)
                    {
                        callback.onReasonForVisit(result);
                    }

                    @Override
                    public void onError(@NonNull Throwable e)
                    {
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });
    }

    /**
     * sessionId is passed before locale, matching the api call's argument order. Both are Strings,
     * so a swap at any call site would still compile.
     */
    public void getHealthDetails(String sessionId, String locale, final HealthDetailsCallback callback)
    {
        api.getHealthDetails(sessionId, locale)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<WelnoNiaHealthDetailsResponse>()
                {
                    @Override
                    public void onNext(@NonNull WelnoNiaHealthDetailsResponse result)
                    {
                        callback.onHealthDetails(result);
                    }

                    @Override
                    public void onError(@NonNull Throwable e)
                    {
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });

    }

    /**
     * Fetches modes for one team. getCommunicationModes instead queries by location and date
     * window.
     */
    public void getCommunicationModesById(String teamId, final CommunicationModesCallback callback)
    {
        api.getTeamCommunicationModes(teamId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<CommunicationModesResponse>()
                {
                    @Override
                    public void onNext(@NonNull CommunicationModesResponse result)
                    {
                        callback.onCommunicationModes(result);
                    }

                    @Override
                    public void onError(@NonNull Throwable e)
                    {
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });

    }

    /**
     * Unpacks the request into five positional arguments, with the end date passed before the
     * start date. The order must match the api declaration, and the compiler cannot catch a swap
     * between arguments of the same type. A null requestInfo throws before any request starts.
     */
    public void getCommunicationModes(CommunicationModeRequestInfo requestInfo, final CommunicationModesCallback callback)
    {
        api.getClinicianCommunicationModes(requestInfo.getCountry(),
                        requestInfo.getRegion(),
                        requestInfo.getEndDate(),
                        requestInfo.getStartDate(),
                        requestInfo.getTimeZone())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<CommunicationModesResponse>()
                {
                    @Override
                    public void onNext(@NonNull CommunicationModesResponse result)
                    {
                        callback.onCommunicationModes(result);
                    }

                    @Override
                    public void onError(@NonNull Throwable e)
                    {
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });
    }

    /**
     * Adds the device's current time zone offset in minutes and its zone id, both read through
     * AppUtils at call time. A zone change between two calls therefore changes what is sent.
     */
    public void getSingleAppointment(String appointmentId, String locale, final SingleAppointmentCallback callback)
    {
        api.getAppointment(appointmentId, locale, AppUtils.getTimeZoneOffsetMinutes(), AppUtils.getTimeZoneId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<SingleAppointmentResponse>()
                {
                    @Override
                    public void onNext(@NonNull SingleAppointmentResponse result)
                    {
                        callback.onSingleAppointment(result);
                    }

                    @Override
                    public void onError(@NonNull Throwable e)
                    {
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });
    }

    /**
     * Public entry that only forwards to the private updateAppointment, keeping the argument order
     * locale then appointmentId.
     */
    public void updateAppointmentDetails(String locale, String appointmentId, UpdateAppointmentRequestInfo updateAppointment, final CreateAppointmentCallback callback)
    {
        updateAppointment(locale, appointmentId, updateAppointment, callback);
    }

    /**
     * Calls the rescheduleAppointment endpoint and reports through onCreateAppointment.
     * createAppointmentWithCallback uses that same method, so a shared CreateAppointmentCallback
     * receives reschedules and those updates alike.
     */
    private void updateAppointment(String locale,
                                   String appointmentId,
                                   UpdateAppointmentRequestInfo requestInfo,
                                   final CreateAppointmentCallback callback)
    {
        api.rescheduleAppointment(locale, appointmentId, requestInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((new DisposableObserver<CreateAppointmentResultInfo>()
                {
                    @Override
                    public void onNext(@NonNull CreateAppointmentResultInfo resultInfo)
                    {
                        callback.onCreateAppointment(resultInfo);
                    }

                    @Override
                    public void onError(@NonNull Throwable e)
                    {
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                }));
    }

    /**
     * Sends no authorization argument. The session id and locale go first, then the retry body,
     * and the default result reaches onNotesResult.
     */
    public void retryPayment(String sessionId, String locale, RetryPaymentRequest request, final NotesCallback callback)
    {
        api.retryPayment(sessionId, locale, request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<TeleKardiaApiDefaultResultInfo>()
                {
                    @Override
                    public void onNext(@NonNull TeleKardiaApiDefaultResultInfo result)
                    {
                        callback.onNotesResult(result);
                    }

                    @Override
                    public void onError(@NonNull Throwable e)
                    {
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });
    }

    /**
     * Calls the updateCallConnectStatus endpoint. It is the only method here that uses the generic
     * GenericCallback, whose onSuccess receives the default result.
     */
    public void getDefaultResult(String sessionId, String locale, final GenericCallback<TeleKardiaApiDefaultResultInfo> callback)
    {
        api.updateCallConnectStatus(sessionId, locale)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<TeleKardiaApiDefaultResultInfo>()
                {
                    @Override
                    public void onNext(@NonNull TeleKardiaApiDefaultResultInfo result)
                    {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });
    }

    /**
     * Sends a CreateAppointmentRequestInfo to the api's updateAppointment endpoint with a session
     * id and locale, without an authorization value, unlike createAppointment.
     */
    public void createAppointmentWithCallback(String sessionId, String locale, CreateAppointmentRequestInfo requestInfo, CreateAppointmentCallback callback)
    {
        api.updateAppointment(sessionId, locale, requestInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((new DisposableObserver<CreateAppointmentResultInfo>()
                {
                    @Override
                    public void onNext(@NonNull CreateAppointmentResultInfo resultInfo)
                    {
                        callback.onCreateAppointment(resultInfo);
                    }

                    @Override
                    public void onError(@NonNull Throwable e)
                    {
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                }));
    }

    /**
     * Callback form of the appointment fetch. Unlike getAppointments below, it neither clears the
     * AvcInProgress preference nor logs, but it does replace AppointmentManager's list before
     * notifying.
     */
    public void getScheduledAppointments(String locale, GetAppointmentRequestInfo requestInfo, final ScheduledAppointmentsCallback callback)
    {
        api.getAppointments(locale,
                requestInfo.getStartDate(),
                requestInfo.getEndDate(),
                requestInfo.getOffsetInMinutes(),
                requestInfo.getTimeZoneIdentifier())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ScheduledAppointmentResultInfo>()
                {
                    @Override
                    public void onNext(@NonNull ScheduledAppointmentResultInfo results)
                    {
                        // getResult() is dereferenced with no null check, so the response must
                        // carry a result object.
                        List<ScheduledAppointmentInfo> appointmentResults = results.getResult().getAppointments();
                        // Stored before the callback runs, so a callback that reads
                        // AppointmentManager already sees the new list.
                        AppointmentManager.getInstance().setAppointments(appointmentResults);
                        callback.onScheduledAppointments(results);
                    }

                    @Override
                    public void onError(@NonNull Throwable e)
                    {
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });
    }



    // Rx Methods
    public Observable<List<ScheduledAppointmentInfo>> getAppointments(String locale, GetAppointmentRequestInfo requestInfo)
    {
        // No subscribeOn or observeOn is applied, so the caller subscribes and chooses the
        // threads. map and doOnError run on whatever thread emits.
        return api.getAppointments(locale,
                requestInfo.getStartDate(),
                requestInfo.getEndDate(),
                requestInfo.getOffsetInMinutes(),
                requestInfo.getTimeZoneIdentifier())
                .map(AppointmentApiClient::extractAppointments)
                .doOnError(AppointmentApiClient::logFetchAppointmentError);
    }

    /**
     * Runs inside map once per emitted result. It clears the AvcInProgress flag, logs, and
     * replaces AppointmentManager's list, then passes the same list downstream. Its throws clause
     * matches the RxJava Function signature, which lets it serve as a method reference.
     */
    private static List<ScheduledAppointmentInfo> extractAppointments(ScheduledAppointmentResultInfo results) throws Exception
    {
        List<ScheduledAppointmentInfo> appointmentResults = results.getResult().getAppointments();
        // Cleared only on the success path. On failure the flag keeps its value, because doOnError
        // does not touch it.
        EncryptedPreferences.setAvcInProgress(false);
        Timber.d("SYNC APPOINTMENTS %s", "Success");
        AppointmentManager.getInstance().setAppointments(appointmentResults);
        return appointmentResults;
    }

    /**
     * Only logs the error. doOnError does not consume it, so it still reaches the subscriber's
     * onError.
     */
    private static void logFetchAppointmentError(Throwable e) throws Exception
    {
        Timber.tag("FETCH_APPOINTMENT_ERROR")
                .e(e.toString());
    }
}
