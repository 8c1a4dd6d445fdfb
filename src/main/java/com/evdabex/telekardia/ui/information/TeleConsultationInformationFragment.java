/*
 * Shows the consultation information screen of a booking flow. It fills the heading, price and
 * cost views from the session and the launching intent, then lets the user close the screen or
 * start booking. On view creation it asks a fragment-scoped view model for appointment costs and
 * the session's consultation count. It routes the cost, loading, error and count events to view
 * updates, a delayed progress-dialog dismissal and error dialogs. For follow-ups it also asks an
 * activity-scoped time-slot view model for availability and redirects when nothing is free. A
 * false "arg_flexible_with_clinician" value in the current back-stack entry's saved state finishes
 * the activity.
 */
package com.evdabex.telekardia.ui.information;

import app.attrs.BaseDialogActivity;
import com.evdabex.aliveecg.LayoutIds;
import app.attrs.StringResIds;
import app.attrs.ViewIds;
import app.booking.dialog.ChoiceDialogFragment;

import androidx.navigation.Navigation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.customui.RoundLinearLayoutNormal;
import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.network.AppointmentCostResultInfo;
import com.evdabex.telekardia.models.network.ClinicianAvailabilityDateInfo;
import com.evdabex.telekardia.models.network.ClinicianAvailabilityResultInfo;
import com.evdabex.telekardia.ui.symptom.IntakeSymptomsViewModel;
import com.evdabex.telekardia.ui.timeslot.TimeSlotSelectionViewModel;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.EncryptedPreferences;
import com.evdabex.telekardia.utils.EventTracker;
import com.evdabex.telekardia.utils.TelekardiaEnums;

import logging.Logger2;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Objects;

import retrofit2.HttpException;

public class TeleConsultationInformationFragment extends Fragment implements View.OnClickListener {

    RoundLinearLayoutNormal roundLayout;
    TextView timeText;
    TextView priceLabel;
    TextView costText;
    TextView subtitleText;
    TextView priceText;
    TextView detailText;
    /**
     * Read from the intent in bindViews and may stay null when the extra is absent, in which case
     * showAppointmentCost reports the default type label.
     */
    String appointmentType;
    /**
     * Cached from the session in bindViews and used as the format argument of the headings and the
     * unsubscribed subtitle.
     */
    String accountId;
    /**
     * Stays false unless the launching intent sets "arg_is_follow_up_appointment"; it picks which
     * cost is shown and whether availability is requested.
     */
    boolean isFollowUp;
    /**
     * After a cost response these hold either the server's cost strings or the localized
     * unavailable text; they are written to encrypted preferences only on success.
     */
    private String generalCost;
    private String followupCost;
    private TimeSlotSelectionViewModel timeSlotViewModel;

    /**
     * Runs for each availability emission; a null or unsuccessful result is ignored and the screen
     * stays as it is.
     */
    private void handleAvailability(ClinicianAvailabilityResultInfo result) {
        if (result != null && result.getSuccess()) {
            Logger2.tag("TimeSlotViewModel").d("Response success%s", result);
            // A follow-up without any free slot goes to the follow-up flow instead
            if (result.getImmediateSlots().isEmpty() && !hasAvailableSlots(result) && isFollowUp) {
                Bundle bundle = new Bundle();
                bundle.putString("source", "followup");
                Navigation.findNavController(requireView()).navigate(ViewIds.followupActionId, bundle);
            }
        }
    }

    /**
     * Only false finishes the host activity; true leaves this screen showing.
     */
    private void handleFlexibleArg(Boolean arg) {
        if (!arg) {
            requireActivity().finish();
        }
    }

    /**
     * A null costInfo does nothing. On success both costs are stored, and for follow-ups costText
     * gets priceFormat applied to "$" plus the follow-up cost. On failure both costs become the
     * unavailable text. Either way a WELNONIA_OFFERED event is tracked with the chosen cost and
     * type label, and unsubscribed users get their subtitle and price text filled. Example: a
     * successful follow-up with followupCost "49" puts "$49" into both costText and priceText,
     * while a failed response puts the unavailable text into priceText without "$".
     */
    private void showAppointmentCost(AppointmentCostResultInfo costInfo) {
        if (costInfo != null){
            if (costInfo.getSuccess()) {
                generalCost = costInfo.getResult().getGeneralAppointmentCost();
                followupCost = costInfo.getResult().getFollowupAppointmentCost();
                EncryptedPreferences.storeGeneralAppointmentCost(generalCost);
                EncryptedPreferences.storeFollowUpAppointmentCost(followupCost);
                StringBuilder detailText = new StringBuilder("$");
                if (isFollowUp){
                    String text = getString(StringResIds.priceFormat, detailText.append(followupCost).toString());
                    costText.setText(text);
                }else{
                    detailText.append(generalCost);
                }
            } else {
                generalCost = getString(StringResIds.costUnavailable);
                followupCost = getString(StringResIds.costUnavailable);
            }
            String totalCost = isFollowUp ? followupCost : generalCost;

            // The primary label is used only when the intent's type equals the primary type
            // string; a null appointmentType falls to the default label.
            String type = getString(StringResIds.primaryAppointmentType).equals(appointmentType) ? getString(StringResIds.primaryTypeLabel) : getString(StringResIds.defaultTypeLabel);

            HashMap<String, Object> props = new HashMap<>();
            props.put(getString(StringResIds.costPropertyKey), totalCost);
            props.put(getString(StringResIds.typePropertyKey), type);

            EventTracker.trackEvent(TelekardiaEnums.AnalyticsEvent.WELNONIA_OFFERED.toString(), props);

            // Subscribed users get their subtitle in onViewCreated, and priceText is hidden for
            // them there, so only unsubscribed users are updated here.
            if (!isSubscribed()) {
                subtitleText.setText(getString(StringResIds.subtitleFormat, accountId));
                // "$" is prefixed only on success, because on failure totalCost holds the
                // unavailable text rather than an amount.
                priceText.setText(getString(StringResIds.priceTextFormat, costInfo.getSuccess() ? "$" + totalCost : totalCost));
            }
        }
    }

    /**
     * Dismisses the progress dialog opened in onViewCreated; when the fragment is detached
     * getActivity is null, the instanceof check fails and nothing happens.
     */
    private void proceedToNext() {
        if (getActivity() instanceof BaseDialogActivity) {
            ((BaseDialogActivity) getActivity()).dismissProgressDialog();
        }
    }

    /**
     * The loading value is not read, so the progress dialog is dismissed 1.5 seconds after either
     * a cost result (true) or an error (false).
     */
    private void scheduleProceed(Boolean loadingData) {
        new Handler().postDelayed(this::proceedToNext, 1500L);
    }

    /**
     * Non-network failures, including HTTP 400, get the generic error texts; only
     * UnknownHostException and SocketTimeoutException get the network texts. Nothing is shown once
     * the fragment has no activity.
     */
    private void showError(Throwable throwable) {
        if (getActivity() != null) {
            if (throwable instanceof HttpException && ((HttpException) throwable).code() == 400) {
                ((BaseDialogActivity) getActivity()).showErrorDialog(getString(StringResIds.errorTitle), getString(StringResIds.errorMessage), getString(StringResIds.errorPositiveButton), getString(StringResIds.errorNegativeButton));
            } else if (throwable instanceof UnknownHostException || throwable instanceof SocketTimeoutException) {
                ((BaseDialogActivity) getActivity()).showErrorDialog(getString(StringResIds.networkErrorTitle), getString(StringResIds.networkErrorMessage), getString(StringResIds.networkErrorPositiveButton), getString(StringResIds.networkErrorNegativeButton));
            } else {
                ((BaseDialogActivity) getActivity()).showErrorDialog(getString(StringResIds.errorTitle), getString(StringResIds.errorMessage), getString(StringResIds.errorPositiveButton), getString(StringResIds.errorNegativeButton));
            }
        }
    }

    /**
     * The count arrives through postValue, so it is applied after onViewCreated set costText's
     * visibility; a null count therefore hides costText even for subscribed users.
     */
    private void showIntegerCost(Integer count) {
        if (count != null){
            String text = getString(StringResIds.priceFormat, count.toString());
            costText.setText(text);
        }else{
            costText.setVisibility(View.GONE);
        }
    }

    /**
     * The previous appointment type defaults to 0 and the clinician identifiers may be null when
     * their extras are absent; results come back through getAvailability, observed in
     * onViewCreated.
     */
    private void requestTimeSlots() {
        if (getActivity() != null) {
            if (getActivity().getIntent() != null) {
                Intent intent = getActivity().getIntent();
                Integer appointmentType = intent.getIntExtra("arg_previous_appointment_type", 0);
                String teamIdentifier = intent.getStringExtra("arg_clinician_team_identifier");
                String memberIdentifier = intent.getStringExtra("arg_clinician_member_identifier");

                timeSlotViewModel.fetchAvailabilityQuietly(teamIdentifier, memberIdentifier, appointmentType);
            }
        }

    }

    private String getAccountId() {
        return AppointmentManager.getInstance().getSession().getAccountId();
    }

    /**
     * Returns true at the first scheduled date with a non-empty slot list; an empty scheduled list
     * gives false.
     */
    private boolean hasAvailableSlots(ClinicianAvailabilityResultInfo result) {
        for (ClinicianAvailabilityDateInfo dateInfo : result.getScheduledSlots()) {
            if (!dateInfo.getAvailableSlots().isEmpty()) {
                return true;
            }
        }

        return false;
    }

    private void bindRoundLayout(View view) {
        roundLayout = view.findViewById(ViewIds.roundLayoutId);
    }

    /**
     * Routes close clicks to onClick and hides the info banner for this screen.
     */
    private void bindCloseButton(View view) {
        ImageView closeButton = view.findViewById(ViewIds.closeButtonId);
        View infoBanner = view.findViewById(ViewIds.infoBannerId);

        closeButton.setOnClickListener(this);

        infoBanner.setVisibility(View.GONE);
    }

    /**
     * Must run before onViewCreated, which reads subtitleText, priceLabel, priceText, detailText
     * and costText, and before the cost observers fire.
     */
    private void bindViews(View view) {
        accountId = getAccountId();
        TextView titleText = view.findViewById(ViewIds.titleTextId);
        timeText = view.findViewById(ViewIds.timeTextId);
        TextView noteText = view.findViewById(ViewIds.hiddenSubtitleId);
        Button bookButton = view.findViewById(ViewIds.bookButtonId);
        costText = view.findViewById(ViewIds.costTextId);
        subtitleText = view.findViewById(ViewIds.subtitleTextId);
        priceText = view.findViewById(ViewIds.priceTextId);
        detailText = view.findViewById(ViewIds.detailTextId);
        priceLabel = view.findViewById(ViewIds.priceLabelId);

        titleText.setText(StringResIds.informationTitle);

        noteText.setVisibility(View.GONE);

        bookButton.setOnClickListener(this);

        if (getActivity() != null) {
            if (getActivity().getIntent() != null) {
                Intent intent = getActivity().getIntent();
                // The key of the appointment type extra is itself a string resource, unlike the
                // follow-up key below.
                appointmentType = intent.getStringExtra(getString(StringResIds.appointmentTypeExtraKey));
                // AppUtils.defaultSpan is a static value, so the 9 or 8 set here stays in effect
                // after this screen.
                if (appointmentType != null && appointmentType.equals(getString(StringResIds.primaryAppointmentType))) {
                    AppUtils.defaultSpan = 9;
                } else {
                    AppUtils.defaultSpan = 8;
                }
                isFollowUp = intent.getBooleanExtra("arg_is_follow_up_appointment", false);

            }
        }

        // Both headings take the account id; only the format string depends on the follow-up flag.
        if (isFollowUp){
            timeText.setText(getString(StringResIds.followUpHeadingFormat, accountId));
        }else {
            timeText.setText(getString(StringResIds.headingFormat, accountId));
        }
    }

    private boolean isSubscribed(){
        return AppointmentManager.getInstance().getSession().isSubscribed();
    }

    /**
     * The view model is scoped to this fragment, so each call here starts a new cost request and
     * count load before the observers attach.
     */
    public void observeViewModel() {
        TeleConsultationInformationViewModel viewModel = new ViewModelProvider(this).get(TeleConsultationInformationViewModel.class);

        viewModel.fetchCost();
        viewModel.loadCount();

        viewModel.getCostData().observe(getViewLifecycleOwner(), this::showAppointmentCost);
        viewModel.getLoadingData().observe(getViewLifecycleOwner(), this::scheduleProceed);
        viewModel.getErrorData().observe(getViewLifecycleOwner(), this::showError);
        viewModel.getCountData().observe(getViewLifecycleOwner(), this::showIntegerCost);
    }

    /**
     * The two ids are checked independently. The book button proceeds only when exact alarms can
     * be scheduled, and otherwise shows a ChoiceDialogFragment instead of navigating.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.closeButtonId) {
            AppUtils.showCloseBookingDialog(getChildFragmentManager());
        }

        if (view.getId() == ViewIds.bookButtonId){
            if (AppUtils.canScheduleExactAlarms(getContext())) {
                WelnoNiaAppointment.beginBookAppointment();
                // Clearing the slot info and overread and setting the medication flag to 0 keeps
                // selections from an earlier booking out of this one.
                WelnoNiaAppointment.setClinicianAvailabilitySlotInfo(null);
                WelnoNiaAppointment.setSelectedOverread(null);

                WelnoNiaAppointment.setIsTakingMedication(0);

                Bundle args = new Bundle();
                // The booking destination receives the booking type value under the same key used
                // for the analytics type property.
                args.putString(getString(StringResIds.typePropertyKey), getString(StringResIds.bookingTypeValue));

                Navigation.findNavController(view).navigate(ViewIds.navigateToBookingId, args);
            }else{
                ChoiceDialogFragment dialog = new ChoiceDialogFragment();
                dialog.show(getChildFragmentManager(), getString(StringResIds.choiceDialogTag));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(LayoutIds.f_information_dialog, container, false);

        bindCloseButton(view);
        bindRoundLayout(view);
        bindViews(view);

        // Back press leaves the whole booking screen
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                requireActivity().finish();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Activity scope lets this instance's availability data be shared with other fragments of
        // the same activity that request this class.
        timeSlotViewModel = new ViewModelProvider(requireActivity()).get(TimeSlotSelectionViewModel.class);

        IntakeSymptomsViewModel symptomsViewModel = new ViewModelProvider(this).get(IntakeSymptomsViewModel.class);
        symptomsViewModel.release();

        observeViewModel();

        // The progress message shown here is dismissed by proceedToNext once a loading event
        // arrives.
        if (getActivity() != null){
            ((BaseDialogActivity)getActivity()).logEvent(TelekardiaEnums.AnalyticsEvent.TC_CONSULT_INFORMATION_SCREEN_VIEWED.toString(), null);
            ((BaseDialogActivity)getActivity()).showProgressMessage(getString(StringResIds.progressMessage));
        }

        // Subscribed users see the price label and costText with priceText and detailText hidden.
        // Unsubscribed users see the price label and priceText unless the session hides the price,
        // with costText and detailText hidden.
        if (isSubscribed()) {
            subtitleText.setText(getString(StringResIds.subscribedSubtitle));
            priceLabel.setVisibility(View.VISIBLE);
            priceText.setVisibility(View.GONE);
            detailText.setVisibility(View.GONE);
            costText.setVisibility(View.VISIBLE);
        }else{
            priceLabel.setVisibility(View.VISIBLE);

            if (AppointmentManager.getInstance().getSession().isPriceHidden()){
                priceText.setVisibility(View.GONE);
            }else{
                priceText.setVisibility(View.VISIBLE);
            }

            detailText.setVisibility(View.GONE);
            costText.setVisibility(View.GONE);
        }

        // Availability is requested only for follow-ups; registering the observer after the
        // request still delivers the latest value, since LiveData replays it on observe.
        if (isFollowUp) {
            requestTimeSlots();
            timeSlotViewModel.getAvailability().observe(getViewLifecycleOwner(), this::handleAvailability);
        }

        // requireNonNull throws when the nav controller has no current back-stack entry; a value
        // set under this key by another destination reaches handleFlexibleArg.
        Objects.requireNonNull(NavHostFragment.findNavController(this).getCurrentBackStackEntry()).getSavedStateHandle().<Boolean>getLiveData("arg_flexible_with_clinician").observe(getViewLifecycleOwner(), this::handleFlexibleArg);
    }
}
