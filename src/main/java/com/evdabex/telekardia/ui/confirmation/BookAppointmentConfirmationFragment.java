/*
 * Fills and drives the screen shown after an appointment is booked or rescheduled. onCreateView
 * binds the views and the fixed texts. onActivityCreated then reads the arguments and writes the
 * date, time, physician and channel from the current appointment request. It also reports status
 * to the data source and starts watching the dismiss event. Clicks branch on whether the source
 * argument equals "book", leading to finishing with a result, opening details, the intake form or
 * the next destination. A calendarAdded flag is shared by the click path, the permission callback
 * and the insert, so repeated requests show a dialog instead of adding again.
 */
package com.evdabex.telekardia.ui.confirmation;

import app.attrs.SettingsListener;
import app.attrs.BaseDialogActivity;
import com.evdabex.telecommunication.ColorIds;
import app.attrs.DrawableIds;
import com.evdabex.aliveecg.LayoutIds;
import app.attrs.StringResIds;
import app.attrs.ViewIds;

import app.booking.PermissionFragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.telekardia.AppointmentIntakeFormActivity;
import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.TKViewAppointmentDetailsActivity;
import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.EncryptedPreferences;
import com.evdabex.telekardia.utils.TelekardiaEnums;

import androidx.navigation.Navigation;

import logging.Logger2;

import java.util.Calendar;
import java.util.Date;

/**
 * Book Appointment Confirmation
 *
 */
public class BookAppointmentConfirmationFragment extends PermissionFragment implements View.OnClickListener {

    private BookAppointmentConfirmationViewModel viewModel;
    /**
     * Every click branch compares this with "book" using equals, so it has to be present; a null
     * value throws there.
     */
    String source;
    private TextView titleText;
    private TextView detailsText;
    private TextView communicationText;
    private TextView physicianText;
    private TextView followUpText;
    private boolean isReschedule;
    private Button primaryButton;
    private ImageView channelIcon;
    private TextView footerText;
    private Button calendarButton;
    /**
     * Becomes true after a successful insert or any calendar-status emission. From then on,
     * calendar requests show the already-added dialog instead of inserting.
     */
    private boolean calendarAdded;
    SettingsListener listener;
    String appointmentId;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(BookAppointmentConfirmationViewModel.class);

        // getArguments() is used without a null check, so this screen has to be opened with
        // arguments.
        source = getArguments().getString("source");
        appointmentId = getArguments().getString("arg_appointment_id");
        isReschedule = getArguments().getBoolean("arg_is_reschedule_from_canceled");

        // Builds two lines from the same ISO start string: the date in medium locale format, then
        // the time in the device's localized format.
        StringBuilder details = new StringBuilder();
        details.append(AppUtils.formatIsoDateMediumLocale(
                WelnoNiaAppointment.getCurrentRequest().getStartDateTime())).append('\n');
        details.append(AppUtils.formatIsoTimeLocalized(requireContext(),
                WelnoNiaAppointment.getCurrentRequest().getStartDateTime()));

        StringBuilder physicianDetail = new StringBuilder();
        // With no physician id the text stays empty; otherwise it reads "Dr. " followed by the
        // first and last name separated by a space.
        if (WelnoNiaAppointment.getCurrentRequest().getPhysicianId() == null) {
            physicianDetail.append("");
        } else {
            physicianDetail
                    .append("Dr. ")
                    .append(WelnoNiaAppointment.getCurrentRequest().getPhysicianFirstName())
                    .append(" ").append(WelnoNiaAppointment.getCurrentRequest().getPhysicianLasName());
        }

        // The data source must implement SettingsListener; a mismatch is rethrown as a
        // ClassCastException whose message begins with the data source's toString().
        try {
            listener = (SettingsListener) AppointmentManager.getInstance().getDataSource();
        } catch (ClassCastException e) {
            throw new ClassCastException(AppointmentManager.getInstance().getDataSource().toString()
                    + " must implement TeleKardiaInterfaces.TKOnAppointmentBookedListener ");
        }

        // Without an ECG record the listener receives an empty id along with the true status.
        String ecgId = "";
        if (AppointmentManager.getInstance().getEcgRecordDetail() != null){
            ecgId = AppointmentManager.getInstance().getEcgRecordDetail().getEcgRecordID();
        }
        listener.onStatus(true,ecgId);

        detailsText.setText(details);
        // The icon comes from the request's channel type id, while the label comes from the
        // selected communication. SRC_IN keeps the icon's shape and replaces its colors with the
        // tint.
        AppUtils.CommunicationType cType = AppUtils.CommunicationType.fromId(WelnoNiaAppointment.getCurrentRequest().getAppointmentChannelType());
        communicationText.setText(WelnoNiaAppointment.getSelectedCommunication().getDisplayName());
        channelIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), cType.getDrawableRes()));
        channelIcon.setColorFilter(ContextCompat.getColor(requireContext(), ColorIds.channelIconTint),
                PorterDuff.Mode.SRC_IN);

        physicianText.setText(physicianDetail);
        // Any source other than "book" switches the title to the rescheduled text. The primary
        // button changes to view-appointment only when the reschedule flag is false, matching the
        // click branch that opens details in that case.
        if (!source.equals("book")) {
            titleText.setText(StringResIds.appointmentRescheduled);
            if (!isReschedule)
                primaryButton.setText(StringResIds.viewAppointment);
        }
        // Set on every pass through this screen, whether the appointment was booked or
        // rescheduled.
        EncryptedPreferences.setHasPastTkmAppointments(true);

        initObserver();
    }


    private void initObserver() {
        // Emitting comes before observing; LiveData still hands its latest value to the observer
        // once the view lifecycle is active.
        viewModel.emitDismissEvent();
        viewModel.getDismissEvent().observe(getViewLifecycleOwner(), isDismissed ->{
            onBookingStatus(isDismissed);
        });
    }



    @Override
    public void onPermissionResult(boolean isGranted, AppUtils.PermissionGroup permissionGroup) {
        // If an event already exists, the dialog shows whatever the grant result. Otherwise only a
        // granted permission inserts, and a denial does nothing.
        if (calendarAdded) {
            ((BaseDialogActivity) requireActivity()).showErrorDialog("feedback",
                    getString(StringResIds.calendarAlreadyAddedTitle),
                    getString(StringResIds.calendarAlreadyAddedMessage),
                    getString(StringResIds.ok));
        } else if (isGranted) {
            addToCalendar();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.closeButton) {

            // For a new booking, close sets the booked result for the caller and ends the
            // activity; for any other source it opens the appointment details.
            if (source.equals("book")) {
                showSnackbar(StringResIds.appointmentBooked);
                setResultBooked();
                requireActivity().finish();
            } else {
                openAppointmentDetails(view);
            }
        } else if (view.getId() == ViewIds.primaryButtonId) {
            if (source.equals("book")) {
                navigateToNext(view);
            } else {
                // With the reschedule flag set, the user is sent toward the intake form, which
                // matches the button text left unchanged in onActivityCreated.
                if (isReschedule)
                    goToIntakeForm(view);
                else
                    openAppointmentDetails(view);
            }
        } else if (view.getId() == ViewIds.calendarButtonId) {
            // Uses the same calendarAdded guard as onPermissionResult, so a tap after a successful
            // insert never creates a second event.
            if (ensurePermissions(AppUtils.PermissionGroup.CALENDER)) {
                if (calendarAdded) {
                    ((BaseDialogActivity) requireActivity()).showErrorDialog("feedback",
                            getString(StringResIds.calendarAlreadyAddedTitle),
                            getString(StringResIds.calendarAlreadyAddedMessage),
                            getString(StringResIds.ok));
                } else {
                    addToCalendar();
                }
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before onActivityCreated in the fragment lifecycle, which is why the views assigned
        // here can be filled there.
        final View fragmentView = inflater.inflate(LayoutIds.bookAppointmentConfirmation, container, false);

        bindCloseButton(fragmentView);

        primaryButton = fragmentView.findViewById(ViewIds.primaryButtonId);
        titleText = fragmentView.findViewById(ViewIds.titleTextId);
        detailsText = fragmentView.findViewById(ViewIds.detailsTextId);
        physicianText = fragmentView.findViewById(ViewIds.physicianTextId);
        followUpText = fragmentView.findViewById(ViewIds.followUpTextId);
        communicationText = fragmentView.findViewById(ViewIds.communicationTextId);
        channelIcon = fragmentView.findViewById(ViewIds.channelIconId);
        footerText = fragmentView.findViewById(ViewIds.footerTextId);
        calendarButton = fragmentView.findViewById(ViewIds.calendarButtonId);
        // The follow-up text is set only when the host activity's intent carries the follow-up
        // flag; otherwise the layout's own text remains.
        boolean isFollowUp = requireActivity().getIntent().getBooleanExtra("arg_is_follow_up_appointment", false);
        if (isFollowUp) {
            followUpText.setText(StringResIds.followUpBooked);
        }
        primaryButton.setOnClickListener(this);
        calendarButton.setOnClickListener(this);

        // The cancellation policy message is formatted with the maximum time stored in
        // preferences.
        footerText.setText(getString(StringResIds.cancellationPolicyMessage,
                EncryptedPreferences.getCancelConsultationPaymentAlertMaxTime()));
        return fragmentView;
    }

    /**
     * Logs the screen-viewed analytics event with no parameters; the host activity must be a
     * BaseDialogActivity or the cast fails.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseDialogActivity) getActivity()).logEvent(
                TelekardiaEnums.AnalyticsEvent.TC_CONSULTATION_BOOKED_SCREEN_VIEWED.toString(), null);
    }

    private void addToCalendar() {
        // A new observer is attached on each call, and any emitted value marks the event as added,
        // whatever the Boolean holds.
        viewModel.calendarEventStatus
                .observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean aBoolean) {
                        calendarAdded = true;
                    }
                });

        // The device's ANDROID_ID is sent to the view model together with the new event id and the
        // appointment id.
        String androidId = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Date startDate = AppUtils.parseIsoDateTime(
                WelnoNiaAppointment.getCurrentRequest().getStartDateTime());
        // 15 * 60 * 1000 = 900,000 ms, so a start of 10:00 gives an end of 10:15.
        Date endDate = new Date(startDate.getTime() + 15 * 60 * 1000); // 15 mins window

        ContentResolver cr = requireActivity().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, startDate.getTime());
        values.put(CalendarContract.Events.DTEND, endDate.getTime());
        values.put(CalendarContract.Events.TITLE, getString(StringResIds.calendarEventTitle));
        values.put(CalendarContract.Events.DESCRIPTION, getString(StringResIds.calendarEventDescription));
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        // The event is stored in the device's default time zone.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID());
        Uri uri = null;
        try {
            // insert returns the new event's URI, whose last path segment is its numeric id. A
            // null URI, an unparsable id or a provider exception lands in the catch and leaves
            // calendarAdded false, so the user can try again.
            uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            long eventId = Long.parseLong(uri.getLastPathSegment());

            Logger2.forTag("CalendarEvent").log("%s", eventId);
            showSnackbar(StringResIds.addedToCalendar);
            calendarAdded = true;
            viewModel.addToCalendar(androidId, String.valueOf(eventId), appointmentId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindCloseButton(@NonNull View fragmentView) {
        ImageView imageView = fragmentView.findViewById(ViewIds.closeButton);
        imageView.setOnClickListener(this);
    }

    private void onBookingStatus(Boolean isBooked) {
        if (!isBooked) {
            // new Handler() binds to the calling thread's looper, the main thread for a LiveData
            // observer. A false status opens notification settings after 2000 ms; a true one does
            // nothing.
            new Handler().postDelayed(() -> {
                // A screen turned or closed meanwhile has no context left to open them from.
                if (isAdded()) openNotificationSettings();

            }, 2000);
        }

    }

    private void goToIntakeForm(View view) {
        // Without stored health details, the intake form activity starts for this appointment and
        // this activity finishes. Otherwise navigation continues to the next destination.
        if (!EncryptedPreferences.isHealthDetailsCreated()) {
            Intent intent = new Intent(requireActivity(), AppointmentIntakeFormActivity.class);
            intent.putExtra("arg_appointment_id", appointmentId);
            startActivityForResult(intent, 3457);
            requireActivity().finish();
            // setResultBooked later combines this flag with isTracking when notifying callbacks.
            AppUtils.activeAppOpen = true;
        } else {
            navigateToNext(view);
        }
    }

    private void openNotificationSettings(){
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().getPackageName());
        startActivity(intent);
    }
    /**
     * Passes the same id under both the appointment and current-appointment keys. The shared edit
     * state ends before the details activity starts, and this activity finishes so back does not
     * return here.
     */
    private void openAppointmentDetails(View view) {
        Intent intent = new Intent(requireContext(), TKViewAppointmentDetailsActivity.class);
        intent.putExtra("arg_appointment_id", appointmentId);
        intent.putExtra("arg_current_appointment_id", appointmentId);
        WelnoNiaAppointment.endEditAppointment();
        requireContext().startActivity(intent);
        requireActivity().finish();
    }

    private void setResultBooked() {
        // The result intent carries the scheduled value under the consultation key. Registered
        // callbacks are then told whether activeAppOpen and isTracking are both true; with no
        // callbacks, nothing is notified.
        Intent intent = new Intent();
        intent.putExtra("arg_book_consultation_key_type", "arg_book_consultation_scheduled");
        requireActivity().setResult(3458, intent);
        if (AppointmentManager.getInstance().getCallbacks() != null)
            AppointmentManager.getInstance().getCallbacks()
                    .onFlagChanged(AppUtils.activeAppOpen && AppUtils.isTracking);
    }

    private void navigateToNext(View view) {
        // The id goes into both the navigation arguments and the host activity's intent, so the
        // next destination finds it either way.
        final Bundle args = new Bundle();
        args.putString("arg_appointment_id", appointmentId);
        requireActivity().getIntent().putExtra("arg_appointment_id", appointmentId);
        Navigation.findNavController(view).navigate(ViewIds.toNextDestination, args);
    }

    protected void showSnackbar(@StringRes int messageRes) {
        Drawable drawable = ContextCompat.getDrawable(requireContext(), DrawableIds.snackbarIcon);

        drawable.setTint(Color.WHITE);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        String message = requireContext().getString(messageRes);
        AppUtils.showSnackbarWithDrawable(requireContext(), requireView().getRootView(), null, message, 1, drawable);
    }
}
