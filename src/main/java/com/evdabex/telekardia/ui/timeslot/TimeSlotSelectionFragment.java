/*
 * Shows clinician availability for an appointment booking or reschedule and lets the user pick a
 * slot. Availability comes from the activity-scoped view model. The immediate list is shown only
 * on the day it falls on, and scheduled slots are split into per-day lists that the user pages
 * with arrows, day buttons or a date picker. The state these methods share is slotResult,
 * currentDayIndex, selectedDate and selectedSlot; the choice is also stored on WelnoNiaAppointment
 * so a reload restores it. onResume calls loadViewWithData, which attaches observers and calls
 * requestSlots, and onSlotsLoaded then validates the choice, builds the date labels and calls
 * refreshSlotSelection. In a reschedule, the secondary button locks the slot through
 * bookSelectedSlot and handleLockResult; the next button navigates without locking.
 */
package com.evdabex.telekardia.ui.timeslot;

import app.attrs.BaseDialogActivity;
import com.evdabex.telecommunication.ColorIds;
import app.attrs.StringIds;
import app.attrs.StringIds2;
import app.attrs.ViewIds;

import app.booking.AppointmentFlowFragment;
import app.booking.adapter.ItemClickListener;
import app.booking.adapter.TimeSlotAdapter;
import app.booking.dialog.ErrorDialogFragment;

import kotlin.Pair;

import androidx.navigation.Navigation;

import logging.Logger2;

import helpers.SlotHelper;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.network.ClinicianAvailabilityDateInfo;
import com.evdabex.telekardia.models.network.ClinicianAvailabilityResultInfo;
import com.evdabex.telekardia.models.network.ClinicianAvailabilitySlotInfo;
import com.evdabex.telekardia.models.network.CommunicationModesResponse;
import com.evdabex.telekardia.models.network.LockedScheduleInfo;
import com.evdabex.telekardia.models.network.LockedScheduleReusltInfo;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaStateInfo;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.EncryptedPreferences;
import com.evdabex.telekardia.utils.TelekardiaEnums;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Handles its own button clicks, the error dialog callback through onConfirmed (which reloads
 * availability) and date picker results through onDateSet.
 */
public class TimeSlotSelectionFragment
        extends AppointmentFlowFragment
        implements View.OnClickListener, ErrorDialogFragment.ErrorListener, DatePickerDialog.OnDateSetListener {

    private TextView titleText;
    private TextView dateText;
    private TextView countdownText;
    private TextView hintText;
    private MaterialButton primaryButton, secondaryButton;
    private RecyclerView scheduledRecycler;
    private RecyclerView immediateRecycler;
    private LinearLayout immediateContainer;
    private LinearLayout scheduledContainer;
    private LinearLayout emptyContainer;
    private TimeSlotAdapter immediateAdapter;
    private TimeSlotAdapter scheduledAdapter;
    private ImageView previousArrow;
    private ImageView nextArrow;
    private TimeSlotSelectionViewModel viewModel;
    /**
     * Display labels for the scheduled days, one per index of slotResult.getScheduledSlots(), read
     * at currentDayIndex for dateText; replaced on every load and emptied on a load error.
     */
    private List<String> availableDates = new ArrayList<>();
    /**
     * Slots of the day at currentDayIndex; the scheduled click listener reads the tapped slot from
     * this list by adapter position.
     */
    private List<ClinicianAvailabilitySlotInfo> scheduledSlots = new ArrayList<>();
    /**
     * Slots of the first immediate date only; the immediate click listener reads from this list by
     * position.
     */
    private List<ClinicianAvailabilitySlotInfo> immediateSlots = new ArrayList<>();
    /**
     * Index into the scheduled days and availableDates, where 0 is the first day; reset to 0 on
     * each successful load and moved by arrows, day buttons and picked dates.
     */
    private int currentDayIndex = 0;
    /**
     * Static, so the value is shared by every instance of this fragment and outlives any single
     * view; set to the day index whose date matches the first immediate date, and 0 until then.
     */
    private static int immediateDayIndex;

    private boolean isFollowUp;
    /**
     * Starts false; onSlotsLoaded sets it when a follow-up with the named clinician returns no
     * slots, after which loads and locks use any clinician.
     */
    private boolean flexibleWithClinician = false;
    /**
     * The user's current choice; null keeps next disabled and makes the next button show a prompt
     * instead of navigating.
     */
    private ClinicianAvailabilitySlotInfo selectedSlot;
    /**
     * Last availability response, set to null after a load error; the populate and update methods
     * read it without a null check, so they expect a stored response.
     */
    private ClinicianAvailabilityResultInfo slotResult;
    /**
     * Moves one day for each index step, so that daysBetween against a picked date gives the right
     * index offset; reset to now by requestSlots.
     */
    private Calendar selectedDate = Calendar.getInstance();
    // UI elements
    View loadingView;
    View immediateHeader;
    View nextDayButton;
    View previousDayButton;
    /**
     * At most one timer runs, because cancelCountdown runs before each new timer and when the view
     * is destroyed.
     */
    CountDownTimer countdownTimer;
    TextInputLayout inputLayout;
    private NestedScrollView scrollView;
    /**
     * The view lifecycle owner the LiveData observers were last attached for; a recreated view has
     * a new owner and gets a fresh set.
     */
    private LifecycleOwner observedOwner;
    /**
     * Kept so the previous touch listener can be removed before a new one is added; otherwise each
     * refresh would stack another listener and one tap would run several handlers.
     */
    private ItemClickListener immediateClickListener;
    private ItemClickListener scheduledClickListener;

    /**
     * Clears the response and the date labels. An offline dialog is shown only for
     * UnknownHostException or SocketTimeoutException, and any other error shows just the error
     * state with its Retry button.
     */
    private void handleLoadError(Throwable err) {
        slotResult = null;
        availableDates = new ArrayList<>();
        boolean offlineError = err instanceof  UnknownHostException || err instanceof SocketTimeoutException;
        if (offlineError){
            ((BaseDialogActivity) getActivity()).showErrorDialog(
                    "offline",
                    getString(StringIds.offline_error_title),
                    getString(StringIds.offline_error_message),
                    getString(StringIds.offline_error_button));
        }
        showErrorState();
    }

    /**
     * Picks the dialog by error type: "offline" for unknown host or timeout, "booking_error" for
     * anything else. No fragment state changes here.
     */
    private void handleBookingError(Throwable err) {

        boolean offlineError = err instanceof  UnknownHostException || err instanceof SocketTimeoutException;
        if (offlineError){
            ((BaseDialogActivity) getActivity()).showErrorDialog(
                    "offline",
                    getString(StringIds.offline_error_title),
                    getString(StringIds.offline_error_message),
                    getString(StringIds.offline_error_button));
        } else {
            ((BaseDialogActivity) getActivity()).showErrorDialog(
                    "booking_error",
                    getString(StringIds.booking_error_title),
                    getString(StringIds.booking_error_message),
                    getString(StringIds.booking_error_button));
        }
    }


    /**
     * Fires on the booking success value; the value is ignored, and it only dismisses the progress
     * dialog that bookSelectedSlot opened.
     */
    private void hideLoadingForBooking(Boolean loading) {
        ((BaseDialogActivity) requireActivity()).dismissProgressDialog();
    }

    /**
     * Three outcomes: a null result reloads availability; a successful lock is copied into the
     * current request and navigates on; a failed lock maps its server code to a dialog.
     */
    private void handleLockResult(String selectedTimeSlot,
                                  LockedScheduleReusltInfo locked) {
        if (locked != null) {
            if (locked.getSuccess()) {
                // Records the pending state and the lock id in static AppUtils fields before any
                // navigation.
                AppUtils.isPendingSync = true;
                AppUtils.emptyText = locked.getResult().getLockId();

                // Every lock field goes into the shared current request, so later steps read the
                // locked physician, times and estimated cost instead of the slot the user tapped.
                LockedScheduleInfo lockedSchedule = locked.getResult();
                WelnoNiaAppointment.getCurrentRequest().setLockId(lockedSchedule.getLockId());
                WelnoNiaAppointment.getCurrentRequest().setAvailabilityBlockId(lockedSchedule.getAvailabilityId());
                WelnoNiaAppointment.getCurrentRequest().setConsultationsCostFromString(lockedSchedule.getEstimatedCost());
                WelnoNiaAppointment.getCurrentRequest().setEndDateTime(lockedSchedule.getEndTime());
                WelnoNiaAppointment.getCurrentRequest().setPhysicianId(lockedSchedule.getPhysicianId());
                WelnoNiaAppointment.getCurrentRequest().setStartDateTime(lockedSchedule.getStartTime());
                WelnoNiaAppointment.getCurrentRequest().setTeamId(lockedSchedule.getTeamId());
                WelnoNiaAppointment.getCurrentRequest().setPhysicianFirstName(lockedSchedule.getPhysicianFirstName());
                WelnoNiaAppointment.getCurrentRequest().setPhysicianLasName(lockedSchedule.getPhysicianLasName());

                // A reschedule needs the previous appointment from the activity intent; if the
                // activity is gone or that extra is missing, the lock is stored but nothing
                // navigates.
                if (isReschedule()) {
                    if (getActivity() != null) {
                        ScheduledAppointmentInfo prevAppointment = (ScheduledAppointmentInfo) getActivity().getIntent().getSerializableExtra("arg_scheduled_appointment");

                        if (prevAppointment != null) {
                            // Both start times are formatted for display on the next screen, and
                            // the appointment id is put under two different keys.
                            String prevTimeSlot = AppUtils.formatDateAndTimeIso(getContext(), prevAppointment.getScheduledStartTime());
                            String newTimeSlot = AppUtils.formatDateAndTimeIso(getContext(), locked.getResult().getStartTime());

                            Bundle bundle = new Bundle();
                            bundle.putString("prev_appointment_id", getAppointmentId());
                            bundle.putString("arg_previous_appointment_id", getAppointmentId());
                            bundle.putSerializable("lock_schedule_info", locked.getResult());
                            bundle.putString("prev_time_slot", prevTimeSlot);
                            bundle.putString("new_time_slot", newTimeSlot);

                            // Goes to the alternate reschedule route when the view model reports
                            // scheduling enabled or the session's reschedule flow flag is on;
                            // otherwise it goes to the confirmation route.
                            if (viewModel.isSchedulingEnabled() || AppointmentManager.getInstance().getSession().isRescheduleFlowEnabled()) {
                                Navigation.findNavController(requireView()).navigate(ViewIds.action_reschedule_alternate, bundle);
                            } else {
                                Navigation.findNavController(requireView()).navigate(ViewIds.action_reschedule_confirmation, bundle);
                            }
                        }
                    }
                } else {
                    WelnoNiaAppointment.getCurrentRequest().setLockId(lockedSchedule.getLockId());
                    WelnoNiaAppointment.getCurrentRequest().setAvailabilityBlockId(lockedSchedule.getAvailabilityId());
                    WelnoNiaAppointment.getCurrentRequest().setConsultationsCostFromString(lockedSchedule.getEstimatedCost());
                    WelnoNiaAppointment.getCurrentRequest().setEndDateTime(lockedSchedule.getEndTime());
                    WelnoNiaAppointment.getCurrentRequest().setPhysicianId(lockedSchedule.getPhysicianId());
                    WelnoNiaAppointment.getCurrentRequest().setStartDateTime(lockedSchedule.getStartTime());
                    WelnoNiaAppointment.getCurrentRequest().setTeamId(lockedSchedule.getTeamId());
                    WelnoNiaAppointment.getCurrentRequest().setPhysicianFirstName(lockedSchedule.getPhysicianFirstName());
                    WelnoNiaAppointment.getCurrentRequest().setPhysicianLasName(lockedSchedule.getPhysicianLasName());
                    // The next step gets the chosen start time, with edit_health_action set to
                    // false.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("arg_time_slot", selectedTimeSlot);
                    bundle.putBoolean("edit_health_action", false);

                    Navigation.findNavController(requireView()).navigate(ViewIds.action_time_slot_next, bundle);
                }
            } else {
                // fromCode turns the server code into an enum. Four lock-related codes (lock
                // missing, expired, held by another patient, no slots) share the lock-slot dialog,
                // a time slot conflict shows nothing, and any other code shows the generic booking
                // dialog.
                TelekardiaEnums.ApiErrorCode apiErrorCode = TelekardiaEnums.ApiErrorCode.fromCode(locked.getCode());

                switch(apiErrorCode) {
                    case LOCK_ID_NOT_FOUND:
                    case LOCK_ID_EXPIRED:
                    case SLOT_LOCKED_ANOTHER_PATIENT:
                    case APPOINTMENT_NOSLOTS:
                        ErrorDialogFragment.newInstance(
                               "lock_slot_error",
                                getString(StringIds.lock_slot_error_title),
                                getString(StringIds.lock_slot_error_message),
                                getString(StringIds.lock_slot_error_button))
                                .show(getChildFragmentManager(), "ERROR_CALLBACK_DIALOG");
                        break;
                    case TIMESLOT_CONFLICT_EXCEPTION:
                        // No dialog is shown for this code.
                        break;
                    default:
                        ErrorDialogFragment.newInstance(
                                "booking_error",
                                getString(StringIds.booking_error_title),
                                getString(StringIds.booking_error_message),
                                getString(StringIds.booking_error_button))
                                .show(getChildFragmentManager(), "ERROR_CALLBACK_DIALOG");
                        break;
                }
            }
        } else {
            // A null lock result reloads availability and shows the progress dialog again.
            loadViewWithData();
        }
    }


    /**
     * SlotHelper.findSlot returns the slot's position and instance in the current day's list, or
     * null. A position of 0 leaves the scroll as it is, a missing slot scrolls to the top, and a
     * row that is not laid out (getChildAt returns null) leaves it unchanged. Example: position 3
     * scrolls to the Y of the fourth child row.
     */
    private void scrollToSelectedSlot() {
        Pair<Integer, ClinicianAvailabilitySlotInfo> foundSlot = SlotHelper.findSlot(scheduledSlots, selectedSlot);

        if (foundSlot != null) {
            if (foundSlot.getFirst() > 0) {
                View view = scheduledRecycler.getChildAt(foundSlot.getFirst());

                if (view != null) {
                    float f = view.getY();

                    scrollView.smoothScrollTo(0, (int) f);
                }
            }
        } else {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Called from onResume, onConfirmed, the Retry button, a null lock result and the follow-up
     * fallback. It hides both lists, re-enables the date label that the error state disabled,
     * shows progress and requests slots.
     */
    private void loadViewWithData() {
        Logger2.debug("time slot - loadViewWithData");
        immediateContainer.setVisibility(View.GONE);
        scheduledContainer.setVisibility(View.GONE);
        dateText.setEnabled(true);

        if (getActivity() != null) {
            ((BaseDialogActivity) getActivity()).showProgressDialog(getString(StringIds.loading_time_slots), null, null);
        }
        // Only a new view lifecycle owner gets observers; adding them again for the same view
        // would run each handler twice for every result.
        if (observedOwner != getViewLifecycleOwner()) {
            observedOwner = getViewLifecycleOwner();
            // Values cached by an earlier load arrive during observe and are skipped.
            final boolean[] observing = {false};
            viewModel.getAvailability().observe(getViewLifecycleOwner(), result -> { if (observing[0]) { onSlotsLoaded(result); } });

            viewModel.getLoading().observe(getViewLifecycleOwner(), loading -> { if (observing[0]) { hideLoadingForSlots(loading); } });

            viewModel.getAvailabilityError().observe(getViewLifecycleOwner(), err -> { if (observing[0]) { handleLoadError(err); } });


            viewModel.getBookingError().observe(getViewLifecycleOwner(), err -> { if (observing[0]) { handleBookingError(err); } });
            // Set only after all four observe calls, so later emissions, including those caused by
            // requestSlots below, pass the check.
            observing[0] = true;
        }
        // Runs on every call, including when the observers already exist.
        requestSlots();
    }


    /**
     * Three routes: a normal booking calls bookSlot with false; a flexible follow-up calls
     * bookSlot with true; a follow-up tied to one clinician calls lockAndBook with the team and
     * member identifiers from the activity intent. The channel type always comes from the current
     * request.
     */
    private void requestSlotLock(String selectedTimeSlot) {
        Integer channelTypeId = WelnoNiaAppointment.getCurrentRequest().getAppointmentChannelType();
        if (isFollowUp) {
            if (flexibleWithClinician) {
                viewModel.bookSlot(selectedTimeSlot, true, channelTypeId);
            } else {
                Intent i = requireActivity().getIntent();
                String clinicianTeamIdentifier = i.getStringExtra("arg_clinician_team_identifier");
                String clinicianMemberIdentifier = i.getStringExtra("arg_clinician_member_identifier");
                viewModel.lockAndBook(selectedTimeSlot, clinicianTeamIdentifier, clinicianMemberIdentifier, channelTypeId);
            }
        } else {
            viewModel.bookSlot(selectedTimeSlot, false, channelTypeId);
        }
    }

    /**
     * Each call makes new lambdas that capture this time slot, so the old observers are removed
     * first; a stale observer would pass an earlier slot string to handleLockResult.
     */
    private void bookSelectedSlot(final String selectedTimeSlot) {

        ((BaseDialogActivity) requireActivity()).showProgressMessage(getString(StringIds.locking_time_slot));

        viewModel.getBookingSuccess().removeObservers(getViewLifecycleOwner());
        viewModel.getLockedSchedule().removeObservers(getViewLifecycleOwner());
        // Results cached by an earlier booking arrive during observe and are skipped.
        final boolean[] observing = {false};
        viewModel.getBookingSuccess().observe(getViewLifecycleOwner(), loading -> { if (observing[0]) { hideLoadingForBooking(loading); } });

        viewModel.getLockedSchedule().observe(getViewLifecycleOwner(), (LockedScheduleReusltInfo locked) -> { if (observing[0]) { handleLockResult(selectedTimeSlot, locked); } });
        observing[0] = true;
        // The lock request goes out only after the observers are attached, so its result is not
        // filtered out as an earlier value.
        requestSlotLock(selectedTimeSlot);
    }


    /**
     * Reads only the first immediate date. If the response has no immediate dates, visibility
     * stays as it was. A new adapter is built with selectedSlot each time, so the highlight
     * follows the current choice.
     */
    private void populateImmediateSlots() {
        if (slotResult.getImmediateSlots().size() > 0) {
            immediateSlots = slotResult.getImmediateSlots().get(0).getAvailableSlots();
            if (immediateSlots.size() > 0) {
                immediateContainer.setVisibility(View.VISIBLE);
                immediateRecycler.setVisibility(View.VISIBLE);
                immediateRecycler.removeAllViews();
                immediateRecycler.invalidate();
                LinearLayoutManager lm = new LinearLayoutManager(getActivity());
                DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
                immediateRecycler.setItemAnimator(itemAnimator);
                immediateRecycler.setLayoutManager(lm);
                immediateAdapter = new TimeSlotAdapter(immediateSlots, selectedSlot);
                immediateRecycler.setAdapter(immediateAdapter);
            } else {
                immediateRecycler.setVisibility(View.GONE);
                immediateContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only when currentDayIndex is within 0 to size minus 1; otherwise nothing changes.
     * Example: with 14 days, index 13 is drawn and index 14 is skipped.
     */
    private void populateScheduledSlots(boolean scrollToSlot) {
        if (currentDayIndex >= 0 && currentDayIndex <= slotResult.getScheduledSlots().size() - 1) {
            scheduledSlots = slotResult.getScheduledSlots().get(currentDayIndex).getAvailableSlots();
            if (scheduledSlots.size() > 0) {
                scheduledContainer.setVisibility(View.VISIBLE);

                scheduledRecycler.setVisibility(View.VISIBLE);
                scheduledRecycler.removeAllViews();
                scheduledRecycler.invalidate();
                LinearLayoutManager lm = new LinearLayoutManager(getActivity());
                DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
                scheduledRecycler.setItemAnimator(itemAnimator);
                scheduledRecycler.setLayoutManager(lm);
                scheduledAdapter = new TimeSlotAdapter(scheduledSlots, selectedSlot);
                scheduledRecycler.setAdapter(scheduledAdapter);

                if (scrollToSlot) {
                    // The 300 ms delay gives the rebuilt list time to lay out its rows before
                    // scrollToSelectedSlot reads a child's Y position.
                    scheduledRecycler.getHandler().postDelayed(() -> scrollToSelectedSlot(), 300);
                } else {
                    scrollView.smoothScrollTo(0, 0);
                }

            } else {
                // An empty day hides the list and switches the title and the disabled primary
                // button to the no-slots state. The empty panel appears unless this is the
                // immediate day and immediate slots exist. Example: immediateDayIndex 0, day 0 has
                // no scheduled slots and 2 immediate slots, so no panel is shown.
                scheduledRecycler.setVisibility(View.GONE);
                scheduledContainer.setVisibility(View.GONE);
                showNoSlotsState();

                if (currentDayIndex == immediateDayIndex) {
                    if (slotResult.getImmediateSlots().size() == 0) {
                        showEmptyState(true);
                    }
                } else {
                    showEmptyState(true);
                }
            }
        }
    }

    /**
     * Turns a picked date into an index offset from selectedDate. Example: index 2 on day 40 of
     * the year, pick day 43, d is 3 and the index becomes 5. There is no bounds check here: an
     * index past the last date makes updateNavigation show the error state, and
     * populateScheduledSlots skips it.
     */
    private void onDateChanged(Calendar date) {
        int d = daysBetween(selectedDate, date);
        currentDayIndex = currentDayIndex + d;
        selectedDate = date;
        refreshSlotSelection(false);
    }

    /**
     * Showing swaps both lists to empty adapters so old rows disappear. Hiding hides the empty
     * container and the header.
     */
    private void showEmptyState(boolean show) {
        if (show) {
            emptyContainer.setVisibility(View.VISIBLE);
            immediateHeader.setVisibility(View.VISIBLE);
            scheduledAdapter = new TimeSlotAdapter(new ArrayList<>());
            immediateAdapter = new TimeSlotAdapter(new ArrayList<>());
            immediateRecycler.setAdapter(immediateAdapter);
            scheduledRecycler.setAdapter(scheduledAdapter);

        } else {
            emptyContainer.setVisibility(View.GONE);
            immediateHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Setting the field to null makes a second call do nothing.
     */
    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * The primary button is disabled with a grey stroke, so it cannot start a reload from this
     * state.
     */
    private void showNoSlotsState() {
        titleText.setText(StringIds.no_slots_title);
        primaryButton.setText(StringIds.no_slots_button);
        primaryButton.setEnabled(false);
        primaryButton.setStrokeColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.disabled_text)));
        primaryButton.setTextColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.primary_text)));
    }

    /**
     * Sets the error title and a Retry label on the primary button, enables it in accent colours
     * and disables the date label until loadViewWithData enables it again.
     */
    private void showSelectSlotState() {

        titleText.setText(StringIds.slots_error_title);
        primaryButton.setText(StringIds.retry);

        primaryButton.setEnabled(true);
        dateText.setEnabled(false);
        primaryButton.setStrokeColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.primary_accent)));
        primaryButton.setTextColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.primary_accent)));

    }

    /**
     * Enables the secondary button that starts the lock in a reschedule; it is called after a
     * selection is made or confirmed.
     */
    private void showSlotSelectedState() {
        loadingView.setVisibility(View.INVISIBLE);
        secondaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setEnabled(true);
        secondaryButton.setStrokeColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.secondary_bg)));
        secondaryButton.setIconTint(ColorStateList.valueOf(requireContext().getColor(ColorIds.base_background)));
        secondaryButton.setBackgroundColor(ContextCompat.getColor(requireContext(), ColorIds.secondary_bg));
        secondaryButton.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.base_background));
    }

    /**
     * Finds the selected slot's day among availableDates by formatted date string. Index 0 and not
     * found (-1) do nothing, because day 0 is already showing after resetDayIndex. Both calendars
     * are set to midnight, so the millisecond branch of daysBetween counts whole days across a
     * year end. Example: slot on the third label, so d is 2 and the index becomes 2.
     */
    private void preselectDate() {
        if (selectedSlot != null) {
            String dateStr = AppUtils.formatIsoDateMediumLocale(selectedSlot.getSlotStartTime());
            int indexOf = availableDates.indexOf(dateStr);
            if (indexOf > 0) {
                long mills = AppUtils.parseTimestampMillis(selectedSlot.getSlotStartTime());
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(mills);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                selectedDate.set(Calendar.HOUR_OF_DAY, 0);
                selectedDate.set(Calendar.MINUTE, 0);
                selectedDate.set(Calendar.SECOND, 0);
                selectedDate.set(Calendar.MILLISECOND, 0);
                onDateChanged(cal);
            }
        }
    }

    /**
     * The base class gets a step offset of 1 when a symptom was selected, or 0 otherwise.
     */
    private void updateSymptomTab() {
        int stepOffset = WelnoNiaAppointment.isIsSymptomSelected()? 1: 0;
        setStepOffset(stepOffset);
    }

    /**
     * The slot stored on WelnoNiaAppointment, when present, replaces the selectedSlot field.
     * Navigation is updated before the lists. The preselected date is applied last, and it redraws
     * with false, so it does not repeat.
     */
    private void refreshSlotSelection(boolean preSelectDate) {

        // This value was stored by a click or by an earlier session and is cleared by
        // onSlotsLoaded when it no longer exists.
        ClinicianAvailabilitySlotInfo slot = WelnoNiaAppointment.getClinicianAvailabilitySlotInfo();

        if (slot != null) {
            selectedSlot = slot;
            if (immediateAdapter != null) {
                immediateAdapter.setSelectedSlot(slot);
            }
            if (scheduledAdapter != null) {
                scheduledAdapter.setSelectedSlot(slot);
            }
            // A choice exists, so the next control is enabled.
            nextImage.setEnabled(true);
        }

        // The empty panel is hidden first; populateScheduledSlots can show it again if the day has
        // no slots.
        showEmptyState(false);
        updateNavigation();
        updateImmediateSlots();
        updateScheduledSlots(preSelectDate);


        if (preSelectDate) {
            preselectDate();
        }
    }

    /**
     * Clears the selection when there is no response or no choice, or when the choice appears in
     * neither list. The immediate dates are checked first, and the scheduled dates only if that
     * check fails.
     */
    private void validateSelectedSlot(ClinicianAvailabilityResultInfo slotResponse) {
        if (slotResponse == null || selectedSlot == null) {
            selectedSlot = null;

        } else {
            if (!containsSelectedSlot(slotResponse.getImmediateSlots()) && !containsSelectedSlot(slotResponse.getScheduledSlots())) {
                selectedSlot = null;
            }
        }
    }

    /**
     * Within one year it subtracts DAY_OF_YEAR, which counts calendar days whatever the time of
     * day. Example: day 360 to day 365 gives 5. Across years, toDays truncates toward zero, so
     * partial days drop and an earlier end gives a negative result. Example: two full days of
     * milliseconds from a midnight gives 2.
     */
    private int daysBetween(Calendar start, Calendar end) {
        int diff = 0;

        if (end.get(Calendar.YEAR) == start.get(Calendar.YEAR)) {
            diff = end.get(Calendar.DAY_OF_YEAR) - start.get(Calendar.DAY_OF_YEAR);
        } else {

            long millisDiff = end.getTimeInMillis() - start.getTimeInMillis();

            long diffDay = TimeUnit.MILLISECONDS.toDays(millisDiff);
            diff = (int) diffDay;
        }

        return diff;
    }

    private void showDatePicker() {
        int currentDay = selectedDate.get(Calendar.DAY_OF_MONTH);
        int currentMonth = selectedDate.get(Calendar.MONTH);
        int currentYear = selectedDate.get(Calendar.YEAR);
        // Sets selectedDate to midnight first, so later day differences start from a whole day.
        selectedDate.set(currentYear, currentMonth, currentDay, 0, 0, 0);
        selectedDate.set(Calendar.MILLISECOND, 0);
        DatePickerDialog datePickerDialog =
                DatePickerDialog.newInstance(
                        this, currentYear, currentMonth, currentDay);
        // The picker allows today through 13 days ahead, which is 14 selectable days including
        // today.
        Calendar min = Calendar.getInstance();
        min.setTime(new Date());

        datePickerDialog.setMinDate(min);
        Calendar max = Calendar.getInstance();
        max.setTime(new Date());
        max.add(Calendar.DATE, 13);
        datePickerDialog.setMaxDate(max);
        datePickerDialog.show(getChildFragmentManager(), "tag_date_picker_dialog");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
        selectedDate.set(Calendar.MILLISECOND, 0);
        onDateChanged(selectedDate);
    }

    private void loadDates() {
        // Builds one label per scheduled day from the response, then redraws the date label and
        // the arrows.
        availableDates = viewModel.getAvailableDates(slotResult);
        updateNavigation();
    }


    /**
     * Resets selectedDate to now. A reschedule takes the channel type from the previous
     * appointment and writes its region and communication mode into WelnoNiaAppointment for later
     * steps; without that appointment the channel type stays null. Other bookings use the current
     * request's channel.
     */
    private void requestSlots() {
        selectedDate = Calendar.getInstance();
        Integer channelTypeId = null;
        if (isReschedule() && getActivity() != null) {
            ScheduledAppointmentInfo prevAppointment = (ScheduledAppointmentInfo) getActivity().getIntent().getSerializableExtra("arg_scheduled_appointment");

            if(prevAppointment != null ) {
                WelnoNiaStateInfo stateInfo = new WelnoNiaStateInfo();
                stateInfo.setLocationCode(prevAppointment.getRegion());
                WelnoNiaAppointment.setWelnoNiaStateInfo(stateInfo);
                channelTypeId = prevAppointment.getAppointmentChannelTypeId();

                CommunicationModesResponse.CommunicationMode commMode = new CommunicationModesResponse.CommunicationMode();
                commMode.setModeId(prevAppointment.getAppointmentChannelTypeId());
                commMode.setName(prevAppointment.getAppointmentChannelTypeText());
                commMode.setDisplayName(prevAppointment.getAppointmentChannelTypeText());
                WelnoNiaAppointment.setSelectedCommunication(commMode);

            }


        } else {
            channelTypeId =  WelnoNiaAppointment.getCurrentRequest().getAppointmentChannelType();
        }

        // Default availability is loaded for normal bookings and flexible follow-ups; a follow-up
        // with one clinician loads that clinician's availability. Without an activity, no request
        // is sent.
        if ((!isFollowUp) || (flexibleWithClinician)) {
            viewModel.loadDefaultAvailability(channelTypeId);
        } else {
            if (getActivity() != null) {

                Intent i = getActivity().getIntent();
                String clinicianTeamIdentifier = i.getStringExtra("arg_clinician_team_identifier");
                String clinicianMemberIdentifier = i.getStringExtra("arg_clinician_member_identifier");
                viewModel.loadAvailability(clinicianTeamIdentifier, clinicianMemberIdentifier, channelTypeId);
            }
        }
    }

    /**
     * Both arrows are disabled and both lists hidden. The empty panel and the Retry button remain,
     * so the primary button offers a reload.
     */
    private void showErrorState() {
        previousArrow.setEnabled(false);
        nextArrow.setEnabled(false);
        immediateContainer.setVisibility(View.GONE);
        scheduledContainer.setVisibility(View.GONE);

        showEmptyState(true);
        showSelectSlotState();
    }

    private void updateImmediateSlots() {
        // immediate slots are shown only on the day they fall on
        if (slotResult.getImmediateSlots().size() > 0 && currentDayIndex < slotResult.getScheduledSlots().size()) {
            // Expects the first immediate date to have at least one slot; get(0) throws on an
            // empty list. The countdown runs until the first immediate slot starts. Example: slot
            // at 10:30 and now 10:12 gives 1,080,000 ms.
            Long timeToExp = AppUtils.parseTimestampMillis(slotResult.getImmediateSlots().get(0).getAvailableSlots().get(0).getSlotStartTime()) - System.currentTimeMillis();

            // Date of the day currently shown, compared with the first immediate date on the next
            // line.
            String scheduledDate = slotResult.getScheduledSlots().get(currentDayIndex).getAvailableDate();
            if (isSameDate(slotResult.getImmediateSlots().get(0).getAvailableDate(), scheduledDate)) {
                // Records which day index shows the immediate list; populateScheduledSlots and the
                // scheduled click listener compare against it.
                immediateDayIndex = currentDayIndex;
                // Text updates every 30 seconds until the first immediate slot starts.
                startCountdown(countdownText, timeToExp);
                populateImmediateSlots();

                if (immediateClickListener != null) {
                    immediateRecycler.removeOnItemTouchListener(immediateClickListener);
                }
                // A new listener is built on each refresh and replaces the previous one.
                immediateRecycler.addOnItemTouchListener(immediateClickListener = new ItemClickListener(getActivity(), immediateRecycler, new ItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The scheduled list for this day is redrawn and scrolled to the top while
                        // selectedSlot still holds the old choice; its adapter is told of the new
                        // choice below.
                        populateScheduledSlots(false);
                        immediateRecycler.removeAllViews();
                        immediateRecycler.invalidate();
                        // The tapped position indexes immediateSlots, which is the list the
                        // adapter was built from.
                        selectedSlot = immediateSlots.get(position);
                        nextImage.setEnabled(true);
                        // Stored on WelnoNiaAppointment so refreshSlotSelection restores this
                        // choice after a reload.
                        WelnoNiaAppointment.setClinicianAvailabilitySlotInfo(selectedSlot);

                        immediateAdapter = new TimeSlotAdapter(immediateSlots, selectedSlot);
                        immediateRecycler.setAdapter(immediateAdapter);

                        if (scheduledAdapter != null) {
                            scheduledAdapter.setSelectedSlot(selectedSlot);
                        }

                        // In a reschedule the lock button becomes active; otherwise the next
                        // control enabled above is the way forward.
                        if (isReschedule()) {
                            showSlotSelectedState();
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));

            } else {
                immediateContainer.setVisibility(View.GONE);
                immediateRecycler.setVisibility(View.GONE);
            }
        } else {
            immediateContainer.setVisibility(View.GONE);
            immediateRecycler.setVisibility(View.GONE);
        }
    }

    private void updateScheduledSlots(boolean showSelectedDate) {
        // With no scheduled days there is nothing to draw and no listener is attached.
        if (slotResult.getScheduledSlots().size() == 0) return;

        populateScheduledSlots(showSelectedDate);

        if (scheduledClickListener != null) {
            scheduledRecycler.removeOnItemTouchListener(scheduledClickListener);
        }
        scheduledRecycler.addOnItemTouchListener(scheduledClickListener = new ItemClickListener(getActivity(), scheduledRecycler, new ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Redraws the immediate list on the immediate day; its highlight is updated to the
                // new choice further down.
                if (currentDayIndex == immediateDayIndex) {
                    populateImmediateSlots();
                }

                scheduledRecycler.removeAllViews();
                scheduledRecycler.invalidate();
                // The tapped position indexes scheduledSlots, the list the adapter was built from.
                selectedSlot = scheduledSlots.get(position);
                nextImage.setEnabled(true);
                WelnoNiaAppointment.setClinicianAvailabilitySlotInfo(selectedSlot);


                scheduledAdapter = new TimeSlotAdapter(scheduledSlots, selectedSlot);
                scheduledRecycler.setAdapter(scheduledAdapter);

                if (immediateAdapter != null) {
                    immediateAdapter.setSelectedSlot(selectedSlot);
                }

                if (isReschedule()) {
                    showSlotSelectedState();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Parses both ISO strings and compares them by calendar day only, so different times on the
     * same day match.
     */
    private boolean isSameDate(String d1, String d2) {
        Date date1 = AppUtils.parseIsoDate(d1);
        Date date2 = AppUtils.parseIsoDate(d2);
        return AppUtils.isSameDay(date1, date2);
    }


    /**
     * Returns true at the first day that has a slot; an empty day list gives false.
     */
    private boolean hasAnyScheduledSlots(ClinicianAvailabilityResultInfo slotResponse) {
        for (ClinicianAvailabilityDateInfo dateInfo : slotResponse.getScheduledSlots()) {
            if (dateInfo.getAvailableSlots().size() > 0) {
                return true;
            }
        }
        return false;
    }

    // replaces the selected slot with the matching instance from the response
    private boolean containsSelectedSlot(List<ClinicianAvailabilityDateInfo> dateInfos) {
        // A null list gives false. Matching uses equals, the first match wins, and in a reschedule
        // a match also enables the lock button.
        if (dateInfos != null) {
            for (ClinicianAvailabilityDateInfo dateInfo : dateInfos) {
                for (ClinicianAvailabilitySlotInfo slot : dateInfo.getAvailableSlots()) {
                    if (slot.equals(selectedSlot)) {
                        selectedSlot = slot;
                        if (isReschedule()) {
                            showSlotSelectedState();
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Stores the response, restores the stored choice and checks it against the response. Then
     * either the fallback reload runs or the dates and lists are built, and a failed or null
     * response shows the error state.
     */
    private void onSlotsLoaded(ClinicianAvailabilityResultInfo slotInfo) {

        this.slotResult = slotInfo;
        ClinicianAvailabilitySlotInfo storedSlot = WelnoNiaAppointment.getClinicianAvailabilitySlotInfo();
        if (storedSlot != null) {
            selectedSlot = storedSlot;
        }
        validateSelectedSlot(slotInfo);
        // The stored choice is cleared only when a successful response lacks it, so a failed load
        // does not erase it.
        if (storedSlot != null && selectedSlot == null && slotInfo != null && slotInfo.getSuccess()) {
            WelnoNiaAppointment.setClinicianAvailabilitySlotInfo(null);
            disableNext();
        }
        availableDates = new ArrayList<>();

        if (slotResult != null && slotResult.getSuccess()) {
            Logger2.forTag("TimeSlotViewModel").debug("Response success%s", slotResult);

            // No slots at all. A follow-up tied to one clinician switches to flexible and reloads,
            // and the flag is also written to the activity intent. The second pass takes the other
            // branch because the flag is now true.
            if ((slotResult.getImmediateSlots().size() == 0) && !hasAnyScheduledSlots(slotResult)) {
                if (isFollowUp && !flexibleWithClinician) {
                    Bundle params = new Bundle();
                    params.putString("source", "followup");
                    // no slots with this clinician: reload with any available clinician
                    Intent i = getActivity().getIntent();
                    i.putExtra("arg_flexible_with_clinician", true);
                    flexibleWithClinician = true;
                    i.putExtra("arg_is_flexible", true);

                    loadViewWithData();
                } else {
                    // Even with no slots, dates and lists are built so the empty state is shown
                    // per day.
                    loadDates();
                    resetDayIndex();
                    refreshSlotSelection(true);
                }

            } else {
                showEmptyState(false);

                loadDates();
                resetDayIndex();
                refreshSlotSelection(true);
            }
        } else {
            showErrorState();
        }
    }

    /**
     * Ignores the loading value and dismisses the progress dialog shown by loadViewWithData.
     */
    private void hideLoadingForSlots(Boolean idLoading) {
        ((BaseDialogActivity) getActivity()).dismissProgressDialog();
    }

    /**
     * view must be a TextView, since both callbacks cast it. A new call cancels any running timer,
     * and the message is rebuilt every 30 seconds with the remaining minutes.
     */
    public void startCountdown(View view, Long timeout) {
        cancelCountdown();

        countdownTimer = new CountDownTimer(timeout, 30000) {

            //Call when every time one tick is completed
            @Override
            public void onTick(long millisUntilFinished) {
                //Here we format time by using AppUtils formatMinutesDuration method
                String timeout = AppUtils.formatMinutesDuration(millisUntilFinished);
                String message = getString(StringIds.countdown_message);
                if (getContext() != null) {
                    ((TextView) view).setText(SlotHelper.formatStyledText(message, timeout, getContext()));
                }

            }

            //Call when counter is finish
            @Override
            public void onFinish() {
                //In this place we are setting timer completed text
                ((TextView) view).setText(getString(StringIds.countdown_finished));
            }
        }.start();
    }

    /**
     * The date label shows the entry at currentDayIndex, and an index out of range shows the error
     * state instead. Day 0 shows the immediate container and disables previous; next is disabled
     * on the last index. Example: with 14 labels, index 13 disables next. refreshSlotSelection
     * calls this before updateImmediateSlots, which can hide the container again.
     */
    public void updateNavigation() {
        if (availableDates.size() > 0 && (currentDayIndex <= availableDates.size() - 1)) {
            dateText.setText(availableDates.get(currentDayIndex));
        } else {
            showErrorState();
        }
        if (currentDayIndex == 0) {
            previousArrow.setEnabled(false);
            immediateContainer.setVisibility(View.VISIBLE);

        } else {
            previousArrow.setEnabled(true);
            immediateContainer.setVisibility(View.GONE);
        }

        nextArrow.setEnabled((currentDayIndex == availableDates.size() - 1) ? false : true);


    }

    /**
     * Looks up every view once per created view and routes arrows, day buttons, the date label and
     * both buttons through onClick. Until dates load, the label shows today's formatted date.
     */
    private void bindViews(View view) {
        emptyContainer = view.findViewById(ViewIds.empty_state_layout);
        TextView subtitle = view.findViewById(ViewIds.slot_list_header_text);
        hintText = view.findViewById(ViewIds.hint_text);
        inputLayout = view.findViewById(ViewIds.input_layout);
        dateText = view.findViewById(ViewIds.date_text);
        countdownText = view.findViewById(ViewIds.countdown_text);
        previousArrow = view.findViewById(ViewIds.previous_arrow);
        nextArrow = view.findViewById(ViewIds.next_arrow);
        scheduledRecycler = view.findViewById(ViewIds.scheduled_recycler);
        immediateRecycler = view.findViewById(ViewIds.immediate_recycler);
        immediateContainer = view.findViewById(ViewIds.immediate_container);
        scheduledContainer = view.findViewById(ViewIds.scheduled_container);
        immediateHeader = view.findViewById(ViewIds.immediate_header);
        titleText = view.findViewById(ViewIds.title_text);
        primaryButton = view.findViewById(ViewIds.primary_button);
        secondaryButton = view.findViewById(ViewIds.secondary_button);
        nextDayButton = view.findViewById(ViewIds.next_day_button);
        previousDayButton = view.findViewById(ViewIds.previous_day_button);
        scrollView = view.findViewById(ViewIds.scroll_view);
        loadingView = view.findViewById(ViewIds.loading_view);

        subtitle.setText(StringIds.slot_list_header);
        previousArrow.setOnClickListener(this);
        nextArrow.setOnClickListener(this);
        primaryButton.setOnClickListener(this);
        // Nested scrolling is off, so the outer NestedScrollView does the scrolling;
        // scrollToSelectedSlot and populateScheduledSlots scroll that outer view.
        immediateRecycler.setNestedScrollingEnabled(false);
        scheduledRecycler.setNestedScrollingEnabled(false);
        dateText.setOnClickListener(this);
        secondaryButton.setVisibility(View.GONE);
        secondaryButton.setOnClickListener(this);
        nextDayButton.setOnClickListener(this);
        previousDayButton.setOnClickListener(this);


        dateText.setText(AppUtils.formatIsoDateMediumLocale(AppUtils.nowDateTimeString()));
    }

    /**
     * Reloads availability every time the fragment resumes, including on return from a later step.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadViewWithData();
    }

    /**
     * Confirming an error dialog reloads availability.
     */
    @Override
    public void onConfirmed() {
        loadViewWithData();
    }

    /**
     * Reads the follow-up flag from the activity intent. The view model is scoped to the activity,
     * so it outlives this fragment's views. A reschedule shows the lock button disabled until a
     * slot is chosen and hides the hint.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger2.debug("time slot - onActivityCreated");
        if (getActivity() != null) {
            isFollowUp = getActivity().getIntent().getBooleanExtra("arg_is_follow_up_appointment", false);
        }
        viewModel = new ViewModelProvider(requireActivity()).get(TimeSlotSelectionViewModel.class);

        if (isReschedule()) {
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setEnabled(false);
            hintText.setVisibility(View.GONE);
            loadingView.setVisibility(View.INVISIBLE);
        }

        // The hint is formatted with the maximum cancellation time read from EncryptedPreferences.
        hintText.setText(getString(StringIds.cancel_payment_alert_hint, EncryptedPreferences.getCancelConsultationPaymentAlertMaxTime()));
    }

    /**
     * Each id is checked in its own if, not else-if, so only the matching branch runs.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.backButton) {
            Navigation.findNavController(view).navigateUp();
        }

        if (view.getId() == ViewIds.nextButton) {
            if (selectedSlot == null) {
                AppUtils.showSnackbar(
                        requireActivity(), emptyContainer, loadingView,
                        getString(StringIds.select_time_slot_prompt),
                        0
                );
                return;
            }
            final String selectedTimeSlot = selectedSlot.getSlotStartTime();
            WelnoNiaAppointment.getCurrentRequest().setStartDateTime(selectedSlot.getSlotStartTime());
            Bundle bundle = new Bundle();
            bundle.putSerializable("arg_time_slot", selectedTimeSlot);

            Navigation.findNavController(requireView()).navigate(ViewIds.action_time_slot_next, bundle);
        }

        if (view.getId() == ViewIds.secondary_button) {
            // This button is enabled only after a choice exists, through showSlotSelectedState, so
            // selectedSlot is expected to be non-null here.
            final String selectedTimeSlot = selectedSlot.getSlotStartTime();
            bookSelectedSlot(selectedTimeSlot);
        }

        // A reschedule navigates away with the appointment id. A new booking first clears the
        // stored slot so a later booking starts without a preselection, then shows the close
        // dialog.
        if (view.getId() == ViewIds.close_button) {
            if (isReschedule()) {
                Bundle appointmentsData = new Bundle();
                appointmentsData.putString("source", "close_booking_reschedule");
                appointmentsData.putString("appointment_id", getAppointmentId());
                Navigation.findNavController(view).navigate(ViewIds.action_close_reschedule, appointmentsData);

            } else {
                WelnoNiaAppointment.setClinicianAvailabilitySlotInfo(null);
                AppUtils.showCloseBookingDialog(getChildFragmentManager());
            }
        }

        // The index and selectedDate move together, so later picked-date offsets stay consistent.
        if (view.getId() == ViewIds.previous_arrow  || view.getId() == ViewIds.previous_day_button) {
            if (currentDayIndex > 0) {
                currentDayIndex--;
                selectedDate.add(Calendar.DATE, -1);
                refreshSlotSelection(false);
            }
        }

        if (view.getId() == ViewIds.next_arrow  || view.getId() == ViewIds.next_day_button) {
            // Bounded by the last date label, so the index never passes availableDates.
            if (currentDayIndex < availableDates.size() - 1) {
                currentDayIndex++;
                selectedDate.add(Calendar.DATE, 1);
                refreshSlotSelection(false);
            }
        }

        // In the error state this is the Retry button: it hides the empty panel and reloads.
        if (view.getId() == ViewIds.primary_button) {
            showEmptyState(false);
            loadViewWithData();
        }

        if (view.getId() == ViewIds.date_text) {
            showDatePicker();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger2.debug("time slot - on CreateView");
        // Inflates the layout and binds views before onViewCreated and onActivityCreated use them.
        View view = inflater.inflate(StringIds2.fragment_time_slot_selection, container, false);
        bindViews(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Logs the screen-viewed analytics event and keeps next disabled until a slot is chosen or
        // restored.
        super.onViewCreated(view, savedInstanceState);
        ((BaseDialogActivity) requireActivity()).logEvent(TelekardiaEnums.AnalyticsEvent.TC_CHOOSE_TIME_SCREEN_VIEWED.toString(), null);

        if (selectedSlot == null) {
            disableNext();
        }

        updateSymptomTab();
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown so its ticks do not keep writing to a destroyed view's text.
        super.onDestroyView();
        cancelCountdown();
    }

    /**
     * Called on each successful load so every response opens on its first day.
     */
    public void resetDayIndex() {
        currentDayIndex = 0;
    }

    @Override
    public int getCurrentStep() {
        // A reschedule is step 1; other flows are step 6 for instant-analysis or other-BP flows
        // and step 7 otherwise.
        if (!isReschedule()) {
            return isInstantAnalysis() || isBpOtherFlow() ? 6 : 7;
        } else {
            return 1;
        }
    }

    @Override
    public int getSubtitleRes() {
        // Uses the reschedule subtitle only for a reschedule not started from a cancelled
        // appointment; otherwise the choose-time subtitle.
        return isReschedule() && !isRescheduleFromCanceled() ?
                StringIds.reschedule_subtitle : StringIds.choose_time_subtitle;
    }
}
