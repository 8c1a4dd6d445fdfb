/*
 * Process-wide holder for the appointment feature: one instance keeps the current session, data
 * source, cached appointment list, selected ECG record and a flag listener, and the public entry
 * points overwrite these before acting. Session setup methods fire asynchronous profile and cost
 * requests whose callbacks write the phone number, patient id and appointment costs into
 * EncryptedPreferences, which the getters later read back. The appointment list is supplied from
 * outside through setAppointments and filtered by status id or ECG record id. Any method that
 * builds a ServiceAccessor or reads an access token needs the session set first, and logout wipes
 * local data on a background thread.
 */
package com.evdabex.telekardia;

import app.attrs.ApiCallback;
import app.attrs.ApiProvider;
import app.attrs.AvailabilityListener;
import app.attrs.ConfigLoader;
import app.attrs.ContextHolder;
import app.attrs.FlagListener;
import app.attrs.ServiceComponent;
import app.attrs.SessionInfo;
import app.attrs.ToggleListener;

import app.appointment.api.AppointmentApiClient;
import app.appointment.api.ProfileRepository;
import app.appointment.api.ServiceAccessor;

import app.api.AppointmentApi;
import app.api.AppointmentCostCallback;
import app.api.DefaultResultCallback;
import app.api.ScheduledAppointmentsCallback;
import app.api.UserProfileApi;
import app.api.UserProfileCallback;

import consultations.AppointmentsTabFragment;

import logging.Logger2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.evdabex.telekardia.dbroom.TeleKardiaDatabase;
import com.evdabex.telekardia.models.EcgRecordDetail;
import com.evdabex.telekardia.models.network.AppointmentCostResultInfo;
import com.evdabex.telekardia.models.network.AppointmentEkgInfo;
import com.evdabex.telekardia.models.network.GetAppointmentRequestInfo;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.models.network.ScheduledAppointmentResultInfo;
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;
import com.evdabex.telekardia.models.network.UserProfileInfo;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.AppointmentNotificationHelper;
import com.evdabex.telekardia.utils.BraintreeTokenManager;
import com.evdabex.telekardia.utils.EncryptedPreferences;
import com.evdabex.telekardia.utils.TCAlarmReceiver;
import com.evdabex.telekardia.utils.TelekardiaEnums;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppointmentManager {

    /**
     * Created on first use by getInstance through createInstance, using the context held by
     * ContextHolder; createInstance can also replace it directly.
     */
    private static AppointmentManager instance;

    /**
     * Overwritten by every entry point that takes a SessionInfo; getSession falls back to the
     * context's ApiProvider only while this is null.
     */
    private SessionInfo session;
    private ServiceComponent dataSource;
    /**
     * Starts empty, but setAppointments swaps in the caller's own list reference, so the clear()
     * in logout empties that caller's list object too.
     */
    private List<ScheduledAppointmentInfo> appointments = new ArrayList<>();
    private EcgRecordDetail ecgRecordDetail;
    /**
     * Only set by startInstantAnalysisValidation and only read through getCallbacks.
     */
    private FlagListener callbacks;
    private Context context;

    /**
     * Leaves context null; createInstance uses the Context constructor instead.
     */
    private AppointmentManager() {}

    /**
     * Copies the locally stored phone number onto the session's profile and sends it to the
     * profile service; on a successful result the profile's patient id is persisted and
     * fetchUserPhone reloads the phone from the server.
     */
    private void uploadUserProfile() {
        final UserProfileInfo profile = session.getUserProfile();
        UserProfileApi service = new ServiceAccessor(session).getProfileService();
        ProfileRepository repo = new ProfileRepository(service);
        profile.setPhone( getPhone());
        repo.updateUserProfile(profile, new DefaultResultCallback() {
            @Override
            public void onError(Throwable error) {
                // Errors are only logged, so the stored patient id stays unchanged and no retry
                // happens.
                Logger2.forTag("UPDATE_USER_PROFILE").error(error);

            }

            @Override
            public void onDefaultResult(TeleKardiaApiDefaultResultInfo result) {
                Logger2.forTag("UPDATE_USER_PROFILE").debug("%s", result);
                // A result without the success flag is logged above and otherwise ignored.
                if (result.getSuccess()) {
                    EncryptedPreferences.setUserPatientId(profile.getPatientId());
                    fetchUserPhone();
                }
            }
        });


    }

    /**
     * Requests general and follow-up prices and stores both; errors are dropped silently, so
     * previously stored costs stay in place.
     */
    private void fetchAppointmentCosts(){
        AppointmentApi service = new ServiceAccessor(session).getConsultService();
        AppointmentApiClient client = new AppointmentApiClient(service);
        client.getAppointmentCosts(new AppointmentCostCallback() {
            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onAppointmentCost(AppointmentCostResultInfo result) {
                // A null or unsuccessful result is ignored the same way as an error.
                if(result!=null && result.getSuccess()){
                    EncryptedPreferences.storeGeneralAppointmentCost(result.getResult().getGeneralAppointmentCost());
                    EncryptedPreferences.storeFollowUpAppointmentCost(result.getResult().getFollowupAppointmentCost());
                }
            }
        });

    }


    private void refreshData() {
        ConfigLoader configLoader = new ConfigLoader();
        configLoader.loadConfiguration();
    }

    /**
     * Reads the static field once; when it is unset, the instance is built with ContextHolder's
     * context and the field is reread under the class lock before returning.
     */
    public static AppointmentManager getInstance() {
        AppointmentManager current = instance;
        if (current == null) {
            createInstance(ContextHolder.getInstance().getContext());
            synchronized (AppointmentManager.class) {
                current = instance;
            }
        }
        return current;
    }
    /**
     * Sends a request with default fields and the session's access token and hands back the
     * client's Observable; loadAppointmentsObservable stores the session before calling this.
     */
    private Observable<List<ScheduledAppointmentInfo>> fetchAppointments() {
        AppointmentApi service = new ServiceAccessor(session).getConsultService();
        AppointmentApiClient client = new AppointmentApiClient(service);
        GetAppointmentRequestInfo request = new GetAppointmentRequestInfo();
        return client.getAppointments(session.getAccessToken(), request);
    }
    /**
     * Type 1 maps to the provider's primary api and 2 to its secondary; any other type, or a
     * context that is not an ApiProvider, yields null, which callers cast to SessionInfo or
     * ServiceComponent.
     */
    private ApiCallback resolveProvider(Context context, int type) {
        if (context instanceof ApiProvider) {
            ApiProvider provider = (ApiProvider) context;
            switch (type) {
                case 1:
                    return provider.getPrimaryApi();
                case 2:
                    return provider.getSecondaryApi();
            }
        }
        return null;
    }

    protected static void createInstance(Context context) {
        instance = new AppointmentManager(context);
    }

    protected AppointmentManager(Context context) {
        this.context=context;

    }

    /**
     * Fires three independent requests whose callbacks can finish in any order; unlike
     * initSessionWithProfile it skips preference migration and the profile upload.
     */
    public void initSession(SessionInfo sessionInfo) {
        this.session = sessionInfo;
        fetchUserPhone();
        fetchAppointmentCosts();
        refreshData();
    }

    /**
     * Migration runs before uploadUserProfile, which reads the stored phone, so the upload sees
     * migrated values; fetchUserPhone runs here and again from the upload's success callback.
     */
    public void initSessionWithProfile(SessionInfo sessionInfo, ServiceComponent dataSourceComponent) {
        this.session = sessionInfo;
        this.dataSource = dataSourceComponent;
        EncryptedPreferences.migrateFromPlainPreferences();
        uploadUserProfile();
        fetchUserPhone();
        fetchAppointmentCosts();
        refreshData();
    }

    /**
     * Returns at once; shutdown lets the single queued task finish and then releases the thread.
     * The listener runs on that background thread and gets true only when the database was
     * destroyed, while alarm, notifications and preferences are cleared either way. With a null
     * context nothing past the list clear runs and the listener is never called.
     */
    public void logout(AvailabilityListener availabilityListener) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BraintreeTokenManager.getInstance().clearClientToken();

                if (appointments != null && !appointments.isEmpty()) {
                    appointments.clear();
                }

                if (getContext() != null) {
                    boolean isDeleted = TeleKardiaDatabase.destroyDatabase(getContext());
                    AppointmentManager.getInstance().cancelAlarm(getContext());
                    AppointmentNotificationHelper
                            .cancelAllNotifications(getContext());
                    EncryptedPreferences.clearAll();
                    if (isDeleted) {
                        availabilityListener.onAvailabilityChanged(true);
                        Logger2.forTag("LOGOUT_SUCCESS").info("Clear data success - in welnonia");
                    } else {
                        availabilityListener.onAvailabilityChanged(false);
                        Logger2.forTag("LOGOUT_FAILED").debug("Retry logging out, Unable to clear data in welnonia");
                    }
                }
            }
        });
        executor.shutdown();
    }

    public void refreshProfile() {
        uploadUserProfile();
    }
    /**
     * Reports only success or failure; the returned appointments are not stored here, so the
     * cached list changes only through setAppointments.
     */
    public void loadAppointments(final ToggleListener listener) {
        AppointmentApi service = new ServiceAccessor(session).getConsultService();
        AppointmentApiClient client = new AppointmentApiClient(service);
        GetAppointmentRequestInfo request = new GetAppointmentRequestInfo();
        client.getScheduledAppointments(session.getAccessToken(), request, new ScheduledAppointmentsCallback() {
            @Override
            public void onScheduledAppointments(ScheduledAppointmentResultInfo result) {
                listener.onToggled(true);
            }

            @Override
            public void onError(Throwable error) {
                listener.onToggled(false);
            }
        });

    }
    /**
     * Stores the reference as given; a null list is allowed and the filter methods treat it as
     * empty.
     */
    public void setAppointments(List<ScheduledAppointmentInfo> appointments) {
        this.appointments = appointments;
    }
    public void setEcgRecordDetail(EcgRecordDetail ecgRecordDetail) {
        this.ecgRecordDetail = ecgRecordDetail;
    }
    /**
     * Writes the same preference that isOnboardingComplete reads back.
     */
    public void setPreferenceFlag(boolean flag) {
        EncryptedPreferences.setHasPastTkmAppointments(flag);
    }
    public void setPhoneNumber(String phone) {
        EncryptedPreferences.setUserPhoneNumber(phone);
    }
    /**
     * Uploads the profile only when the stored patient id is missing or does not equal the
     * session's access token string; refreshData runs in both cases. A null session throws here.
     */
    public void syncPhoneNumber() {
        String userPatientId = EncryptedPreferences.getUserPatientId();
        if (userPatientId == null || !userPatientId.equals(session.getAccessToken())) {
            uploadUserProfile();
        }

        refreshData();
    }
    /**
     * Stores session, data source and listener for later reads through getSession, getDataSource
     * and getCallbacks, then opens the validation activity with an extra naming where validation
     * started.
     */
    public void startInstantAnalysisValidation(Context context, SessionInfo session, ServiceComponent dataSource, FlagListener callbacks) {
        this.session = session;
        this.dataSource = dataSource;
        this.callbacks = callbacks;
        final Intent intent = new Intent(context, TKAppointmentValidationActivity.class);
        intent.putExtra("arg_validation_from",
                "validate_instant_analysis");
        context.startActivity(intent);
    }
    public void startBookAppointment(Context context) {
        final Intent intent = new Intent(context, TKBookAppointmentActivity.class);
        intent.putExtra("select_from", "tk_tab");
        context.startActivity(intent);
    }
    /**
     * AlarmManager.cancel only removes an alarm whose PendingIntent matches this one, so the
     * receiver class and request code 123 are rebuilt here.
     */
    public void cancelAlarm(Context context) {
        if (context == null){
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, TCAlarmReceiver.class);

        PendingIntent pendingIntent;
        // From Android 12 a mutability flag is mandatory, so FLAG_IMMUTABLE is used and the call
        // returns an existing or new PendingIntent; earlier versions use FLAG_NO_CREATE, which
        // returns null when none exists, and the check below then skips cancel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
             pendingIntent = PendingIntent.getBroadcast(context, 123, alarmIntent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
             pendingIntent = PendingIntent.getBroadcast(context, 123, alarmIntent,
                    PendingIntent.FLAG_NO_CREATE);
        }

        if (pendingIntent != null && alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }

    }

    /**
     * Stores the server's phone only when it is non-null, so a profile without a phone never
     * erases the stored one; errors are ignored.
     */
    public void fetchUserPhone(){
        UserProfileApi service = new ServiceAccessor(session).getProfileService();
        new ProfileRepository(service) .fetchUserProfile(session.getAccessToken(), new UserProfileCallback() {
            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onUserProfile(UserProfileInfo result) {
                if(result!=null && result.getPhone()!=null) {
                    setPhoneNumber(result.getPhone());
                }
            }
        });
    }

    /**
     * Round-trips the ECG timestamp and each appointment's scheduled start through formatDateIso
     * and parseIsoDate, then keeps appointments whose resulting Dates compare equal and whose
     * status id is not 1, 2 or 3, the ids getActiveAppointments keeps. For example, status 4 on a
     * matching date is returned, status 2 on the same date is not.
     */
    public List<ScheduledAppointmentInfo> getAppointmentsForDate(Long ekgTimeStamp) {
        Date ekgDate = AppUtils.parseIsoDate(AppUtils.formatDateIso(ekgTimeStamp));
        List<ScheduledAppointmentInfo> appointmentList = new ArrayList<>();
        if (appointments != null) {
            for (ScheduledAppointmentInfo appointment : appointments) {
                Integer appointmentStatus = appointment.getAppointmentStatusId();
                appointment.getClosedReasonType();
                Long scheduledStartTime = AppUtils.parseTimestampMillis(appointment.getScheduledStartTime());
                String scheduledStartDateIso = AppUtils.formatDateIso(scheduledStartTime);
                Date scheduledStartDate = AppUtils.parseIsoDate(scheduledStartDateIso);

                // appointmentStatus is an Integer, so a null status id throws NullPointerException
                // when unboxed for this comparison.
                if (appointmentStatus == 1
                        || appointmentStatus == 2
                        || appointmentStatus == 3) {
                    // Appointments with status 1, 2 or 3 are skipped.
                } else {
                    int result = scheduledStartDate.compareTo(ekgDate);
                    if (result == 0) {
                        appointmentList.add(appointment);
                    }
                }

            }
        }
        return appointmentList;
    }

    /**
     * Returns the live list, not a copy; callers that modify it change the cache.
     */
    public List<ScheduledAppointmentInfo> getAppointments() {
        return appointments;
    }

    /**
     * When no session has been stored, retries resolveProvider on every call, so this can keep
     * returning null if the context is not an ApiProvider.
     */
    public SessionInfo getSession() {
        if (session == null) {
            session = (SessionInfo) resolveProvider(getContext(), 1);
        }
        return session;
    }

    /**
     * Both this and getConfiguration simply delegate to getSession.
     */
    public SessionInfo getUserConfig() {
        return getSession();
    }

    public SessionInfo getConfiguration() {
        return getSession();
    }

    public Context getContext() {
        return context;
    }

    public EcgRecordDetail getEcgRecordDetail() {
        return ecgRecordDetail;
    }

    /**
     * Resolves through ContextHolder's context rather than the stored one used by getSession.
     */
    public ServiceComponent getDataSource() {
        if (dataSource == null) {
            dataSource = (ServiceComponent) resolveProvider(ContextHolder.getInstance().getContext(), 2);
        }
        return dataSource;
    }

    public FlagListener getCallbacks() {
        return callbacks;
    }
    public String getPhone(){
        return EncryptedPreferences.getUserPhoneNumber();
    }

    public Observable<List<ScheduledAppointmentInfo>> loadAppointmentsObservable(SessionInfo session, ServiceComponent dataSource) {
        this.session = session;
        this.dataSource = dataSource;
        return fetchAppointments();
    }

    public String getTeleConsultationPrice(){

        return EncryptedPreferences.getAppointmentCost();
    }

    /**
     * Stores session and data source, may upload the profile through syncPhoneNumber, and returns
     * a new fragment on every call.
     */
    public Fragment createFragment(SessionInfo session, ServiceComponent dataSource){
        this.session = session;
        this.dataSource = dataSource;
        syncPhoneNumber();
         return new AppointmentsTabFragment();
    }

    /**
     * Keeps status ids 1, 2 and 3, the complement of the set getAppointmentsForDate accepts; a
     * null status id throws when unboxed.
     */
    public List<ScheduledAppointmentInfo> getActiveAppointments() {
        List<ScheduledAppointmentInfo> activeAppointments = new ArrayList<>();
        if (appointments != null) {
            for (ScheduledAppointmentInfo appointment : appointments) {
                if (appointment.getAppointmentStatusId() == 1
                        || appointment.getAppointmentStatusId() == 2
                        || appointment.getAppointmentStatusId() == 3) {
                    activeAppointments.add(appointment);
                }
            }
        }
        return activeAppointments;
    }

    /**
     * Stores session and data source, then hands the payload to a new helper built for this call.
     */
    public void trackEvent(Context context, SessionInfo session, ServiceComponent dataSource, Map<String, String> data, boolean startActivity) {
        this.session = session;
        this.dataSource = dataSource;
        AppointmentNotificationHelper helper = new AppointmentNotificationHelper(context, startActivity);
        helper.handleNotification(data);
    }

    /**
     * Reads the past-appointments flag written by setPreferenceFlag.
     */
    public boolean isOnboardingComplete() {
        return EncryptedPreferences.hasPastTkmAppointments();
    }

    public boolean canScheduleAlarms() {
        return AppointmentNotificationHelper.areNotificationsEnabled(context);
    }

    /**
     * Returns the first appointment in list order that OngoingStatus.isScheduled accepts and whose
     * first ECG result carries this record id, or null. Only index 0 is compared; equals is called
     * on the stored id, so a null stored id throws while a null argument simply fails to match.
     */
    public ScheduledAppointmentInfo findAppointmentByEkgId(String ekgRecordId) {
        if (appointments != null) {
            for (ScheduledAppointmentInfo appointment : appointments) {
                List<AppointmentEkgInfo> ekgResults = appointment.getEkgResults();
                boolean hasScheduledStatus = TelekardiaEnums.OngoingStatus.isScheduled(appointment.getAppointmentStatusId());

                if (ekgResults != null && hasScheduledStatus) {
                    if (!ekgResults.isEmpty() && ekgResults.get(0).getEkgRecordId().equals(ekgRecordId)) {
                        return appointment;
                    }
                }
            }
        }
        return null;
    }
}
