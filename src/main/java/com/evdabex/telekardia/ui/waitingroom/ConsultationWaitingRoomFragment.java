/*
 * Shows one scheduled appointment in a waiting-room screen and polls its call status while the
 * fragment is resumed. The appointment first comes from the fragment arguments. It is reloaded
 * through the view model whenever a refresh broadcast arrives, and each load rebinds the labels
 * and the start-time countdown. Each poll result updates the status label. Depending on the
 * appointment status, the physician call status and the in-progress flag, a poll then shows a
 * feedback dialog and stops polling, starts the consultation call, or broadcasts an end-call
 * intent. Polling starts in onViewCreated and onResume and stops in onPause, while the refresh
 * receiver lives from onStart to onStop.
 */
package com.evdabex.telekardia.ui.waitingroom;

import app.attrs.BaseDialogActivity;
import app.attrs.DrawableIds;
import com.evdabex.aliveecg.LayoutIds;
import app.attrs.StringResIds;
import app.attrs.TeleCallSessionHandler;
import app.attrs.ViewIds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.telecommunication.SessionRegistry;
import com.evdabex.telecommunication.model.TeleCommChannelInfo;
import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.network.CallStatusResult;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.models.network.SingleAppointmentResponse;
import com.evdabex.telekardia.ui.upcoming.ViewUpcomingAppointmentDetailsViewModel;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.EncryptedPreferences;

import logging.Logger2;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ConsultationWaitingRoomFragment extends Fragment implements View.OnClickListener {

    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * fragment, and every poll runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Both ids are compile-time constants, which is what lets them serve as case labels in
     * handleCallStatus.
     */
    private final int waitingStatusId = 2;
    private final int activeStatusId = 3;
    /**
     * Set by bindAppointmentDetails and reused as the call display name in startConsultationCall,
     * so it stays null until an appointment has been bound.
     */
    String physicianName;
    TextView timeView;
    TextView physicianNameView;
    TextView appointmentTypeView;
    TextView statusView;
    LinearLayout countdownContainer;
    TextView countdownLabelView;
    TextView countdownValueView;
    /**
     * At most one timer exists at a time, because startCountdown and stopCountdown both cancel the
     * previous one before it is replaced or cleared.
     */
    CountDownTimer countdownTimer;
    /**
     * Starts as the argument copy and is replaced by each successful reload; the poll reads its
     * id, so it must be set before the first poll runs.
     */
    ScheduledAppointmentInfo appointment;

    /**
     * A true close flag finishes the whole activity; otherwise the appointment is reloaded using
     * the id carried in the intent.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String appointmentId = intent.getStringExtra("arg_appointment_id");
            boolean closeWaitingRoom = intent.getBooleanExtra("arg_close_waiting_room", false);

            if (!closeWaitingRoom) {
                onAppointmentRefresh(appointmentId);
            } else {
                requireActivity().finish();
            }
        }
    };

    // Polls the call status every 30 seconds
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {

            fetchCallStatus();
            handler.postDelayed(this, 30000);
        }
    };

    private ViewUpcomingAppointmentDetailsViewModel viewModel;

    /**
     * Only unknown-host and timeout errors show the offline dialog; any other poll error is
     * dropped without feedback.
     */
    private void handleOfflineError(Throwable error) {

        if (error instanceof UnknownHostException || error instanceof SocketTimeoutException) {
            ((BaseDialogActivity) requireActivity()).showErrorDialog("offline_exit", getString(StringResIds.offline_title), getString(StringResIds.offline_message), getString(StringResIds.offline_button));
        }
    }

    /**
     * Dismisses the progress dialog shown by onAppointmentRefresh, then chooses the offline dialog
     * for network failures and the generic error dialog for anything else.
     */
    private void handleLoadError(Throwable t) {
        ((BaseDialogActivity) requireActivity()).dismissProgressDialog();
        if (t instanceof UnknownHostException || t instanceof SocketTimeoutException) {
            ((BaseDialogActivity) requireActivity()).showErrorDialog("offline_exit", getString(StringResIds.offline_title), getString(StringResIds.offline_message), getString(StringResIds.offline_button));
        } else {
            ((BaseDialogActivity) requireActivity()).showErrorDialog("exception", getString(StringResIds.error_title), getString(StringResIds.error_message), getString(StringResIds.dialog_button));
        }
    }

    private void onAppointmentLoaded(SingleAppointmentResponse response) {
        // A null value returns before the progress dialog is dismissed.
        if (response == null) return;
        ((BaseDialogActivity) requireActivity()).dismissProgressDialog();
        if (response.getSuccess()) {
            appointment = response.getResult();
            bindAppointmentDetails();
        } else {
            Logger2.error("Failed to get appointment info");
            ((BaseDialogActivity) requireActivity()).showErrorDialog("exception", getString(StringResIds.appointment_info_error_title), getString(StringResIds.appointment_info_error_message), getString(StringResIds.dialog_button));
        }
    }

    private void observeErrors() {
        // The guard keeps repeated refreshes from stacking observers, which would otherwise show
        // one error dialog per observer. The fragment itself is the owner, not its view lifecycle.
        if (viewModel.getAppointmentError().hasObservers()) return;
        viewModel.getAppointmentError().observe(this, this::handleLoadError);
    }

    private void observeAppointment() {
        if (viewModel.getAppointment().hasObservers()) return;
        viewModel.getAppointment().observe(this, this::onAppointmentLoaded);
    }

    private void startPolling() {
        // Removing first keeps a single chain: onViewCreated and onResume both call this on first
        // display, and without the removal two chains would poll twice every 30 seconds.
        stopPolling();
        handler.post(pollRunnable);
    }

    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    private void stopPolling() {
        handler.removeCallbacks(pollRunnable);
    }

    private void bindAppointmentDetails() {
        // Builds the text as the formatted date, a line break, then the localized time of the same
        // start timestamp.
        StringBuilder timeDateString = new StringBuilder("");
        timeDateString.append(AppUtils.formatDate(appointment.getScheduledStartTime()));
        timeDateString.append('\n');
        timeDateString.append(AppUtils.formatIsoTimeLocalized(requireContext(), appointment.getScheduledStartTime().toUpperCase()));
        timeView.setText(timeDateString);

        StringBuilder physicianNameDataString = new StringBuilder();
        // A null first name leaves the name empty; the last name is only appended when a first
        // name exists.
        if (appointment.getPhysician().getFirstName() == null) {
            physicianNameDataString.append("");
        } else {
            physicianNameDataString.append("Dr. ");
            physicianNameDataString.append(appointment.getPhysician().getFirstName());
            physicianNameDataString.append(" ");
            physicianNameDataString.append(appointment.getPhysician().getLastName());
        }
        physicianName = physicianNameDataString.toString();
        physicianNameView.setText(physicianName);

        appointmentTypeView.setText(appointment.getAppointmentType());

        Integer appointmentStatusId = appointment.getAppointmentStatusId();
        Integer closedReasonType = appointment.getClosedReasonType();
        Integer cancellationType = appointment.getCancellationType();

        // Status id 1 hides the label; every other id gets styling from the status, closed reason
        // and cancellation type.
        if (appointment.getAppointmentStatusId() == 1) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setVisibility(View.VISIBLE);
            AppUtils.applyAppointmentStatusStyle(requireContext(), statusView, appointmentStatusId, closedReasonType, cancellationType);
            statusView.setText(appointment.getAppointmentStatusDisplayName());
        }

        long targetMs = AppUtils.parseTimestampMillis(appointment.getScheduledStartTime());
        long currentMs = System.currentTimeMillis();
        long delta = targetMs - currentMs;

        // The configured minutes are converted to milliseconds. For example, 15 minutes gives
        // 900000 ms, so a start 10 minutes away (delta 600000) shows a countdown of 600000 ms. A
        // start time already in the past gives a negative delta, which also passes this test.
        if (delta <= EncryptedPreferences.getCallStartsInNotificationTime() * 60 * 1000) {

            countdownContainer.setVisibility(View.VISIBLE);
            countdownContainer.setBackground(androidx.core.content.ContextCompat.getDrawable(requireContext(), DrawableIds.bg_connect_card));
            startCountdown(countdownLabelView, countdownValueView, delta);
        } else {
            countdownContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Fires the request and then attaches each observer once, against the view lifecycle owner, so
     * results are only delivered while the view exists.
     */
    private void fetchCallStatus() {
        String appointmentId = appointment.getAppointmentId();
        viewModel.fetchCallStatus(appointmentId);
        if (!viewModel.getCallStatus().hasObservers()) viewModel.getCallStatus().observe(getViewLifecycleOwner(), response -> handleCallStatus(response));
        if (!viewModel.getErrors().hasObservers()) viewModel.getErrors().observe(getViewLifecycleOwner(), error -> handleOfflineError(error));
    }

    private void startConsultationCall(ScheduledAppointmentInfo appointment) {
        // The session handler is registered as listener before the call is handed to the registry.
        SessionRegistry.setListener(TeleCallSessionHandler.getInstance());

        TeleCommChannelInfo params = new TeleCommChannelInfo();
        params.setDisplayName(physicianName);
        // The caller name comes from the shared appointment manager session, while the partner
        // name reuses the bound physicianName.
        params.setMyDisplayName(AppointmentManager.getInstance().getSession().getProfileName());
        params.setChatPartnerFirstName(appointment.getPhysician().getFirstName());
        params.setInfo(appointment.getCommunicationParamsInfo());

        AppUtils.CommunicationType callMode = appointment.getCommunicationMode();
        params.setCommunicationMode(AppUtils.getCommunicationMode(callMode));

        SessionRegistry.receivedConsultantCall(getContext(), getChildFragmentManager(), params);
    }

    private void showFeedbackExit() {
        ((BaseDialogActivity) requireActivity()).showErrorDialog("feedback_exit", getString(StringResIds.feedback_title), getString(StringResIds.feedback_message), getString(StringResIds.dialog_button));
    }

    /**
     * Observers are attached after the request is issued. LiveData delivers its latest value to a
     * newly active observer, so a result that arrives early is not lost.
     */
    private void onAppointmentRefresh(String appointmentId) {
        ((BaseDialogActivity) requireActivity()).showProgressMessage(getString(StringResIds.loading_message));
        viewModel.fetchAppointment(appointmentId);
        observeAppointment();
        observeErrors();
    }

    private void bindCloseButton(View view) {
        ImageView closeButton = view.findViewById(ViewIds.img_close);
        closeButton.setOnClickListener(this);
    }

    private void bindViews(View view) {
        TextView title = view.findViewById(ViewIds.txt_title);
        TextView subtitle = view.findViewById(ViewIds.txt_subtitle);
        TextView body = view.findViewById(ViewIds.txt_body);
        timeView = view.findViewById(ViewIds.txt_time);
        physicianNameView = view.findViewById(ViewIds.txt_name);
        appointmentTypeView = view.findViewById(ViewIds.txt_call_type);
        statusView = view.findViewById(ViewIds.txt_status);
        countdownLabelView = view.findViewById(ViewIds.txt_countdown_label);
        countdownValueView = view.findViewById(ViewIds.txt_countdown);
        countdownContainer = view.findViewById(ViewIds.ll_connect);

        title.setText(StringResIds.waiting_room_title);
        subtitle.setText(StringResIds.waiting_room_subtitle);
        body.setVisibility(View.GONE);

        // getArguments must be non-null here; a missing appointment entry only skips binding and
        // leaves appointment null.
        appointment = (ScheduledAppointmentInfo) getArguments().getSerializable("scheduled_appointment_info");

        if (appointment != null) {
            bindAppointmentDetails();
        }
    }

    private void handleCallStatus(CallStatusResult status) {
        // A null result is ignored, and the next poll 30 seconds later tries again.
        if (status == null) return;

        Logger2.d("PollingResponse %s", status.getResponse().getPhysicianCallStatus());
        CallStatusResult.CallStatusResponse poll = status.getResponse();
        int appointmentStatusId = poll.getAppointmentStatusId();

        if (appointmentStatusId == 1) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setVisibility(View.VISIBLE);
            // The poll response supplies no closed reason or cancellation type, so both are passed
            // as 0 to the styling.
            AppUtils.applyAppointmentStatusStyle(requireContext(), statusView, appointmentStatusId, 0, 0);
            statusView.setText(poll.getAppointmentStatusDisplayName());
        }

        // Any status other than 1, 2 or 3 shows the feedback dialog and stops polling
        if ((appointmentStatusId != 1) &&
                (appointmentStatusId != 2) &&
                (appointmentStatusId != 3)) {

            showFeedbackExit();
            stopPolling();
            return;
        }

        int callStatus = poll.getPhysicianCallStatus();
        switch (callStatus) {
            // The in-progress check stops repeated polls from starting a second call while the
            // same status keeps coming back every 30 seconds.
            case waitingStatusId:
                if (!EncryptedPreferences.isAvcInProgress()) {
                    startConsultationCall(appointment);
                }
                break;

            // A call still in progress when this status arrives is ended through a broadcast
            // rather than directly.
            case activeStatusId:
                if (EncryptedPreferences.isAvcInProgress()) {
                    Intent endCallIntent = new Intent("com.evdabex.kardia.endcall");
                    requireContext().sendBroadcast(endCallIntent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The timer ticks once per second. Each tick rewrites the label and the remaining time, and on
     * finish the label changes and the value is cleared.
     */
    public void startCountdown(View labelView, View valueView, Long timeInMilliseconds) {
        stopCountdown();
        countdownTimer = new CountDownTimer(timeInMilliseconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String remaining = AppUtils.formatDuration(millisUntilFinished);
                ((TextView) labelView).setText(StringResIds.countdown_label);
                ((TextView) valueView).setText(remaining);
            }

            @Override
            public void onFinish() {
                ((TextView) labelView).setText(StringResIds.countdown_finished_label);
                ((TextView) valueView).setText("");
            }
        };

        countdownTimer.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.img_close) {
            // The launching intent's flag decides the exit: screens opened from home close the
            // activity, and the others pop the navigation back stack.
            boolean isFromHome = requireActivity().getIntent().getBooleanExtra("isFromHome", false);
            if (!isFromHome) {
                androidx.navigation.Navigation.findNavController(v).navigateUp();
            } else {
                requireActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both binders run before the view is returned, so every view field is set before
        // onViewCreated starts polling.
        View view = inflater.inflate(LayoutIds.fragment_consultation_waiting_room, container, false);
        bindCloseButton(view);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // By this point onStop has already unregistered the receiver, and a second unregister
        // throws IllegalArgumentException, which the empty catch absorbs. Polling has already been
        // stopped by onPause.
        try {
            requireContext().unregisterReceiver(refreshReceiver);
            stopPolling();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer writes into views, so it is cancelled together with the view rather than left
        // ticking.
        stopCountdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so no poll runs while the fragment is not in the foreground.
        stopPolling();
    }

    @Override
    public void onStop() {
        super.onStop();
        requireContext().unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        startPolling();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter refreshFilter = new IntentFilter("com.evdabex.kardia.refresh");

        // From API 33 the flagged overload is used, so the receiver is not exported to other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(refreshReceiver, refreshFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(refreshReceiver, refreshFilter);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view model is scoped to this fragment. It is created before the first poll is
        // posted, and that poll only runs after this method returns.
        viewModel = new ViewModelProvider(this).get(ViewUpcomingAppointmentDetailsViewModel.class);
        startPolling();
    }
}
