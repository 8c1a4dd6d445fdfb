/*
 * Drives slot selection for booking a visit: it loads clinician availability for a date range and
 * reserves (locks) a chosen slot for the session user. The two public load methods first release
 * any lock id held by the current WelnoNiaAppointment request and only then fetch, so a lock from
 * an earlier selection is released before slots are shown again; the quiet fetch skips both the
 * unlock and the loading flag. Requests are scoped by country and region taken from the session:
 * "SA" with region "ALL", or "US" with the selected state's location code. Results flow out
 * through separate events for availability, loading, availability errors, lock success, locked
 * schedule and lock errors.
 */
package com.evdabex.telekardia.ui.timeslot;

import app.attrs.ToggleListener;

import app.appointment.api.ClinicianAvailabilityClient;
import app.appointment.api.ScheduleRepository;
import app.appointment.api.ServiceAccessor;

import app.api.ClinicianAvailabilityApi;
import app.api.ScheduleSlotApi;
import app.api.BlockScheduleCallback;
import app.api.AvailabilityCallback;
import app.api.ApiCallback;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.network.BlockScheduleRequestInfo;
import com.evdabex.telekardia.models.network.ClinicianAvailabilityDateInfo;
import com.evdabex.telekardia.models.network.ClinicianAvailabilityRequestInfo;
import com.evdabex.telekardia.models.network.ClinicianAvailabilityResponse;
import com.evdabex.telekardia.models.network.ClinicianAvailabilityResultInfo;
import com.evdabex.telekardia.models.network.LockedScheduleReusltInfo;
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;
import com.evdabex.telekardia.utils.AppUtils;
import app.util2.SingleLiveEvent;

import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

public class TimeSlotSelectionViewModel extends AndroidViewModel {

    /**
     * Receives null when the service returns no response or the request fails, so observers must
     * handle a null payload.
     */
    private SingleLiveEvent<ClinicianAvailabilityResultInfo> availability = new SingleLiveEvent<>();
    private SingleLiveEvent<LockedScheduleReusltInfo> lockedSchedule = new SingleLiveEvent<>();

    private SingleLiveEvent<Boolean> loading = new SingleLiveEvent<>();
    private SingleLiveEvent<Throwable> availabilityError = new SingleLiveEvent<>();

    private SingleLiveEvent<Boolean> bookingSuccess = new SingleLiveEvent<>();
    private SingleLiveEvent<Throwable> bookingError = new SingleLiveEvent<>();
 
    /**
     * Built once from the session in the constructor; every availability, lock and unlock request
     * takes its service from here.
     */
    private ServiceAccessor repository;

    public TimeSlotSelectionViewModel(Application application) {
        super(application);

        repository = new ServiceAccessor(AppointmentManager.getInstance().getSession());

    }

    /**
     * Shared by all availability loads; quiet=true leaves the loading event untouched so a
     * background refresh does not disturb a spinner, while the availability and error events fire
     * either way.
     */
    private void fetchAvailability(final String fromDate, final String toDate, Integer
        appointmentChannelType, final boolean quiet) {
        ClinicianAvailabilityApi api = repository.getNotificationService();
        ClinicianAvailabilityClient apiClient = new ClinicianAvailabilityClient(api);
        // Country and region depend only on the session and current state selection, not on the
        // date range passed in.
        ClinicianAvailabilityRequestInfo requestInfo = buildAvailabilityRequest(appointmentChannelType);

        apiClient.requestAvailability(fromDate, toDate, requestInfo, new AvailabilityCallback() {
            @Override
            public void onAvailability(ClinicianAvailabilityResponse rsp) {
                if (rsp != null) {
                    availability.postValue(rsp.getAvailability());
                    if (!quiet) {
                        loading.setValue(false);
                    }
                } else {
                    if (!quiet) {
                        loading.setValue(false);
                    }
                    // An empty response still emits availability, as null, so observers waiting
                    // for a result are released.
                    availability.postValue(null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (!quiet) {
                    loading.setValue(false);
                }
                // The error event is raised before availability is cleared to null, so an observer
                // of both sees the error first.
                availabilityError.setValue(throwable);

                availability.postValue(null);

                Logger2.tag("TimeSlotViewModel").error("Response failed%s", throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Entry point for both public loads; the unlock finishes before the fetch starts because the
     * fetch is issued from the unlock callback.
     */
    private void fetchAvailabilityIfUnlocked(final String fromDate, final String toDate, final Integer appointmentChannelType){
        String lockId = WelnoNiaAppointment.getCurrentRequest().getLockId();
        // A null or empty lock id means nothing is held, so the fetch goes out at once without an
        // unlock round trip.
        if (lockId != null && !lockId.isEmpty()) {
            unlockSchedule(lockId, new ToggleListener() {
                @Override
                public void onToggled(boolean success) {
                    // fetch the slot list again whether or not the unlock succeeded
                    fetchAvailability(fromDate, toDate, appointmentChannelType, false);
                }
            });
        } else {
            fetchAvailability(fromDate, toDate, appointmentChannelType, false);
        }
    }

    /*
     Region is "ALL" in SA, otherwise the location code of the selected state in the US
    */
    private static ClinicianAvailabilityRequestInfo buildAvailabilityRequest(Integer appointmentChannelType) {
        ClinicianAvailabilityRequestInfo requestInfo = new ClinicianAvailabilityRequestInfo();
        requestInfo.setAppointmentChannelType(appointmentChannelType);
        // Besides the region rule in the comment above, the country is "SA" in that case and "US"
        // otherwise.
        if (AppointmentManager.getInstance().getSession().isSaudiArabia()) {
            requestInfo.setRegion("ALL");
            requestInfo.setCountry("SA");
        } else {
            requestInfo.setCountry("US");
            WelnoNiaAppointment.getCurrentRequest();
            requestInfo.setRegion(WelnoNiaAppointment.getWelnoNiaStateInfo().getLocationCode());
        }
        return requestInfo;
    }

    /**
     * Reserves a slot for the session user; success posts true to bookingSuccess and then the
     * returned schedule, failure posts false and raises bookingError. isVideoVisit must be
     * non-null because it is unboxed below.
     */
    private void lockSchedule(String startDateTime, String providerId, String slotId, Boolean isVideoVisit, Integer appointmentChannelType) {
        String code = WelnoNiaAppointment.getWelnoNiaStateInfo().getLocationCode();

        BlockScheduleRequestInfo requestInfo = new BlockScheduleRequestInfo();
        // Appointment type 2 marks a video visit and 1 anything else, for example bookSlot(…,
        // false, …) sends 1.
        requestInfo.setAppointmentType(isVideoVisit ? 2:1);
        requestInfo.setStartDateTime(startDateTime);
        // The device's timezone offset in minutes and its zone id travel with the start time,
        // presumably so the start time can be placed in the user's zone.
        requestInfo.setTimezoneOffset(AppUtils.getTimeZoneOffsetMinutes());
        requestInfo.setTimeZoneIdentifier(AppUtils.getTimeZoneId());
        requestInfo.setAppointmentChannelType(appointmentChannelType);

        // Same country and region rule as buildAvailabilityRequest, but the US location code was
        // read before this branch.
        if (AppointmentManager.getInstance().getSession().isSaudiArabia()) {
            requestInfo.setCountry("SA");
            requestInfo.setRegion("ALL");
        } else {
            requestInfo.setCountry("US");
            requestInfo.setRegion(code);
        }

        ScheduleSlotApi api = repository.getScheduleService();

        ScheduleRepository apiClient = new ScheduleRepository(api);
        String userId = AppointmentManager.getInstance().getSession().getUserId();
        apiClient.lockSchedule(userId, providerId, slotId, requestInfo, new BlockScheduleCallback() {
            @Override
            public void onBlockSchedule(LockedScheduleReusltInfo schedule) {
                // bookingSuccess is posted before lockedSchedule, so an observer reacting to
                // success may run before the schedule payload arrives.
                bookingSuccess.postValue(true);
                lockedSchedule.postValue(schedule);
            }

            @Override
            public void onError(Throwable throwable) {
                bookingSuccess.postValue(false);
                bookingError.setValue(throwable);

                Logger2.tag("TIME_SLOT_BLOCK_FAIL").error("Response failed%s", throwable.getLocalizedMessage());
            }
        });
    }

    /*
    * Makes request to get availability without a date range
    * @param appointmentChannelType desired type of appointment
    */
    public void loadDefaultAvailability(Integer appointmentChannelType) {
        // Passes null for both dates, after the same unlock step that loadAvailability performs.
        fetchAvailabilityIfUnlocked(null, null, appointmentChannelType);
    }

    /*
     * Makes request to get availability
     * @param fromDateStr start of the date range
     * @param toDateStr end of the date range
     * @param appointmentChannelType desired type of appointment
     */
    public void loadAvailability(String fromDateStr, String toDateStr, Integer appointmentChannelType) {
        fetchAvailabilityIfUnlocked(fromDateStr, toDateStr, appointmentChannelType);
    }

    /*
     * Makes request to get availability without updating the loading state
     * @param fromDateStr start of the date range
     * @param toDateStr end of the date range
     * @param appointmentChannelType desired type of appointment
     */
    public void fetchAvailabilityQuietly(String fromDateStr, String toDateStr, Integer appointmentChannelType) {
        // Unlike the two load methods, this skips the unlock of any held lock id and fetches
        // directly.
        fetchAvailability(fromDateStr, toDateStr, appointmentChannelType, true);
    }

    /**
     * Returns one formatted date per scheduled slot, in slot order; duplicates are kept, an empty
     * slot list gives an empty list, and availabilityResult must not be null.
     */
    public List<String> getAvailableDates(ClinicianAvailabilityResultInfo availabilityResult) {
        List<String> dates = new ArrayList<>();

        List<ClinicianAvailabilityDateInfo> scheduledSlots = availabilityResult.getScheduledSlots();
        for (int j = 0; j < scheduledSlots.size(); j++) {
            // Two slots on the same day therefore produce two identical strings in the result.
            String dateStr = AppUtils.formatIsoDate(scheduledSlots.get(j).getAvailableDate());
            dates.add(dateStr);
        }

        return dates;
    }

    public SingleLiveEvent<ClinicianAvailabilityResultInfo> getAvailability() {
        return availability;
    }

    public SingleLiveEvent<Boolean> getLoading() {
        return loading;
    }

    public SingleLiveEvent<Boolean> getBookingSuccess() {
        return bookingSuccess;
    }

    public SingleLiveEvent<Throwable> getBookingError() {
        return bookingError;
    }

    public SingleLiveEvent<LockedScheduleReusltInfo> getLockedSchedule() {
        return lockedSchedule;
    }

    public SingleLiveEvent<Throwable> getAvailabilityError() {
        return availabilityError;
    }

    public boolean isSchedulingEnabled() {
        // Read from the session on every call, so the answer follows session changes without
        // caching.
        return AppointmentManager.getInstance().getSession().isSchedulingEnabled();
    }

    public void lockAndBook(String startDateTime, String providerId, String slotId, Integer appointmentChannelType) {
        // Always books as a video visit, so the lock request carries appointment type 2.
        lockSchedule(startDateTime, providerId, slotId, true, appointmentChannelType);
    }

    /**
     * Caller chooses the visit type; provider and slot id are sent as empty strings, unlike
     * lockAndBook.
     */
    public void bookSlot(String startDateTime, Boolean isVideoVisit, Integer appointmentChannelType) {
        // provider and slot id empty
        lockSchedule(startDateTime, "","",isVideoVisit, appointmentChannelType);
    }

    /**
     * Releases a held slot lock for the session user; the listener is told only whether the call
     * succeeded, and the returned result body is not inspected.
     */
    public void unlockSchedule(String lockId, final ToggleListener unlockListener) {
        ScheduleSlotApi api = repository.getScheduleService();

        ScheduleRepository apiClient = new ScheduleRepository(api);
        String userId = AppointmentManager.getInstance().getSession().getUserId();
        apiClient.fetchDefaultResult(userId, lockId, new ApiCallback() {
            @Override
            public void onSuccess(TeleKardiaApiDefaultResultInfo result) {
                // unlockListener must be non-null, since both outcomes call it unconditionally.
                unlockListener.onToggled(true);
            }

            @Override
            public void onError(Throwable throwable) {
                unlockListener.onToggled(false);
            }
        });
    }
}
