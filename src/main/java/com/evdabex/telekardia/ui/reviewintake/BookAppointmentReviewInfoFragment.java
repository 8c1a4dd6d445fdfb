/*
 * Shows the appointment under review: date and time, communication method, location, phone and a
 * summary, taken mostly from the shared WelnoNiaAppointment request. It also renders a consent
 * sentence with two tappable links and drives booking, confirmation and cancellation. onCreateView
 * inflates and binds the views. onActivityCreated then gets fragment-scoped view models, fills the
 * views and subscribes to the booking and lock LiveData. A successful lock result is copied into
 * the current request, marked in AppUtils.isPendingSync and AppUtils.emptyText, and leads to the
 * confirmation destination. Back and cancel release a held lock through lockSchedule before
 * navigating, and those two AppUtils fields are cleared once the result arrives.
 */
package com.evdabex.telekardia.ui.reviewintake;

import com.evdabex.telecommunication.ColorIds;
import app.attrs.DrawableIds;
import app.attrs.ViewIds;
import app.attrs.StringIds;
import com.evdabex.aliveecg.LayoutIds;
import app.attrs.BaseDialogActivity;

import app.booking.AppointmentFlowFragment;

import app.booking.dialog.ErrorDialogFragment;

import logging.Logger2;

import androidx.navigation.Navigation;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.network.CreateAppointmentRequestInfo;
import com.evdabex.telekardia.models.network.LockedScheduleInfo;
import com.evdabex.telekardia.models.network.LockedScheduleReusltInfo;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;
import com.evdabex.telekardia.ui.confirmation.BookAppointmentConfirmationViewModel;
import com.evdabex.telekardia.ui.healthdetails.IntakeHealthDetailsViewModel;
import com.evdabex.telekardia.ui.intakeform.HealthDetailsReviewViewModel;
import com.evdabex.telekardia.ui.timeslot.TimeSlotSelectionViewModel;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.TelekardiaEnums;
import com.google.gson.Gson;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public class BookAppointmentReviewInfoFragment extends AppointmentFlowFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private BookAppointmentReviewInfoViewModel reviewInfoViewModel;
    private BookAppointmentConfirmationViewModel confirmationViewModel;
    private TimeSlotSelectionViewModel timeSlotViewModel;
    private IntakeHealthDetailsViewModel intakeDetailsViewModel;
    private HealthDetailsReviewViewModel healthDetailsViewModel;
    /**
     * Read from the activity intent in onActivityCreated; both default to false when the extras
     * are absent and choose the booking path in submitBooking.
     */
    private boolean isFollowUp;
    private boolean isFlexible;
    /**
     * The lock result the LiveData observer last processed, compared by reference so a redelivered
     * value is not handled twice.
     */
    private LockedScheduleReusltInfo handledLock;

    TextView dateTimeText;
    TextView locationText;
    TextView subheadingText;
    TextView consentText;

    private TextView editProfileText;
    private TextView cancelText;

    CheckBox consentCheckBox;
    private LinearLayout locationLayout;
    private LinearLayout extraInfoLayout;
    TextView communicationHintText;
    TextView communicationMethodText;
    TextView summaryDetailText;
    TextView phoneText;
    TextView summaryTitleText;
    RelativeLayout containerLayout;
    ScrollView scrollView;

    /**
     * Writes the number into the activity intent under the same extra key the callers read it
     * from, so it survives for later screens in this activity; does nothing while the fragment is
     * detached.
     */
    private void storePhoneNumber(String newPhoneNumber) {
        if (getActivity() != null)
            getActivity().getIntent().putExtra("arg_profile_phone_number", newPhoneNumber);
    }

    @Override
    public int getSubtitleRes() {
        return StringIds.reviewInfoSubtitle;
    }

    /**
     * Called from onCreateView, so every view field is set before onActivityCreated reads them.
     * Only edit profile, cancel and the consent checkbox get listeners here.
     */
    private void bindViews(View rootView) {
        locationText = rootView.findViewById(ViewIds.locationText);
        locationLayout = rootView.findViewById(ViewIds.locationLayout);
        dateTimeText = rootView.findViewById(ViewIds.dateTimeText);
        editProfileText = rootView.findViewById(ViewIds.editProfileButton);
        consentCheckBox = rootView.findViewById(ViewIds.consentCheckBox);
        scrollView = rootView.findViewById(ViewIds.scrollView);
        containerLayout = rootView.findViewById(ViewIds.containerLayout);
        subheadingText = rootView.findViewById(ViewIds.subheadingText);
        consentText = rootView.findViewById(ViewIds.consentText);
        communicationHintText = rootView.findViewById(ViewIds.communicationHintText);
        extraInfoLayout = rootView.findViewById(ViewIds.extraInfoLayout);
        communicationMethodText = rootView.findViewById(ViewIds.communicationMethodText);
        summaryDetailText = rootView.findViewById(ViewIds.summaryDetailText);
        phoneText = rootView.findViewById(ViewIds.phoneText);
        summaryTitleText = rootView.findViewById(ViewIds.summaryTitleText);
        cancelText = rootView.findViewById(ViewIds.cancelButton);

        editProfileText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        consentCheckBox.setOnCheckedChangeListener(this);

        // getString needs an attached fragment; this runs inside onCreateView, where the fragment
        // is attached.
        setupConsentText();
    }

    /**
     * Each view model is scoped to this fragment, so nothing is shared with other screens through
     * them. Data crossing screens goes through WelnoNiaAppointment and AppointmentManager.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        reviewInfoViewModel = new ViewModelProvider(this).get(BookAppointmentReviewInfoViewModel.class);
        confirmationViewModel = new ViewModelProvider(this).get(BookAppointmentConfirmationViewModel.class);
        timeSlotViewModel = new ViewModelProvider(this).get(TimeSlotSelectionViewModel.class);
        intakeDetailsViewModel = new ViewModelProvider(this).get(IntakeHealthDetailsViewModel.class);
        healthDetailsViewModel = new ViewModelProvider(this).get(HealthDetailsReviewViewModel.class);

        // Stays empty when in edit mode and the scheduled appointment extra is missing; the empty
        // string is then passed to both formatters unchanged.
        String startTime = "";
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            isFollowUp = intent.getBooleanExtra("arg_is_follow_up_appointment", false);
            isFlexible = intent.getBooleanExtra("arg_is_flexible", false);
        }

        // A new booking takes its start from the in-progress request, while an edit takes it from
        // the serialized ScheduledAppointmentInfo in the activity intent.
        if (!isInEditMode()) {
            startTime = WelnoNiaAppointment.getCurrentRequest().getStartDateTime();
        } else {
            ScheduledAppointmentInfo scheduledAppointmentInfo = (ScheduledAppointmentInfo) requireActivity().getIntent().getSerializableExtra("arg_scheduled_appointment");
            if (scheduledAppointmentInfo != null)
                startTime = scheduledAppointmentInfo.getScheduledStartTime();
        }

        // Date and time text
        StringBuilder dateTimeBuilder = new StringBuilder();

        // Date on the first line, 12-hour time on the second, both derived from the same ISO start
        // string.
        dateTimeBuilder.append(AppUtils.formatIsoDateLongMonth(startTime));
        dateTimeBuilder.append('\n').append(AppUtils.formatIsoTime12h(startTime));
        dateTimeText.setText(dateTimeBuilder);
        communicationMethodText.setText(WelnoNiaAppointment.getSelectedCommunication().getDisplayName());

        boolean isDefault = AppointmentManager.getInstance().getConfiguration().isDefaultCommunication();

        // The extra info block is hidden in every case; the hint text below is only filled when
        // the configured communication is not the default one.
        extraInfoLayout.setVisibility(View.GONE);
        if (!isDefault) {
            communicationHintText.setText(
                    getString(StringIds.communicationHintFormat,
                            WelnoNiaAppointment.getSelectedCommunication().getDisplayName()));
        }

        CreateAppointmentRequestInfo request = WelnoNiaAppointment.getCurrentRequest();
        // A raw Pair: first is used as the summary title and second as the detail, both cast to
        // CharSequence below.
        Pair summary = reviewInfoViewModel.getSummaryTexts();

        // The channel type is wrapped in an array so it fills the single %s placeholder.
        Object[] args = {
                request.getAppointmentChannelType()
        };
        Logger2.info("Communication Request %s", args);

        if (AppointmentManager.getInstance().getConfiguration().isLocationHidden()) {
            locationLayout.setVisibility(View.GONE);
        } else {
            locationLayout.setVisibility(View.VISIBLE);

            locationText.setText(request.getLocation());
        }

        phoneText.setText(AppUtils.addUsPrefix(AppUtils.stripCountryPrefix(request.getPhone())));

        summaryTitleText.setText((CharSequence) summary.first);
        summaryDetailText.setText((CharSequence) summary.second);
        // TextUtils.isEmpty treats null and "" alike, so a missing or empty detail hides the view
        // instead of leaving a blank row.
        summaryDetailText.setVisibility(TextUtils.isEmpty((CharSequence) summary.second) ? View.GONE : View.VISIBLE);

        // Any value from the booking-success LiveData only dismisses the progress dialog; the
        // Boolean itself is not inspected.
        timeSlotViewModel.getBookingSuccess().observe(getViewLifecycleOwner(), this::hideProgressForDetails);

        // LiveData hands its current value to each new observer, for example after the view is
        // recreated. Comparing by reference with handledLock keeps an already handled lock from
        // repeating its dialog or navigation.
        timeSlotViewModel.getLockedSchedule().observe(getViewLifecycleOwner(), lock -> {
            if (lock != handledLock) {
                handledLock = lock;
                handleLockResult(lock);
            }
        });

        // Editing an existing appointment removes cancel and edit profile and switches the header
        // to the status styling.
        if (isInEditMode()) {
            cancelText.setVisibility(View.GONE);
            editProfileText.setVisibility(View.GONE);
            showErrorState();
        }

    }

    /**
     * The Boolean argument only lets this method serve as the observer reference; any delivered
     * value closes the dialog.
     */
    private void hideProgressForDetails(Boolean tickets) {
        ((BaseDialogActivity) requireActivity()).dismissProgressDialog();
    }

    private void navigateToConfirmation(View root, Bundle args) {
        Navigation.findNavController(root)
                .navigate(ViewIds.actionToConfirmation, args);
    }

    /**
     * Completes a lock release started by lockSlotAndProceed. It dismisses progress, resets the
     * two AppUtils fields set in handleLockResult, and then goes up or to the cancel-review
     * destination. The ECG record kept in AppointmentManager is restored before the cancel-review
     * route.
     */
    private void onScheduleUnlocked(boolean navigateBack, View template, TeleKardiaApiDefaultResultInfo info) {
        if (getActivity() != null)
            ((BaseDialogActivity) getActivity()).dismissProgressDialog();
        AppUtils.isPendingSync = false;
        AppUtils.emptyText = "";
        if (navigateBack) {
            Navigation.findNavController(template).navigateUp();
        } else {
            WelnoNiaAppointment.setEcgRecordDetail(AppointmentManager.getInstance().getEcgRecordDetail());
            Navigation.findNavController(template).navigate(ViewIds.actionCancelReview);
        }
    }

    /**
     * A false result leaves the user on this screen with the dialog dismissed; only true finishes
     * the activity.
     */
    private void onBookingFinished(Boolean success) {
        if (getActivity() != null) {
            ((BaseDialogActivity) getActivity()).dismissProgressDialog();
        }     // Finish the activity since booking is done
        if (success) {
            getActivity().finish();
        }
    }

    /**
     * Picks the dialog by error type: UnknownHostException or SocketTimeoutException get the
     * network dialog. HTTP 400 and every other throwable get the same booking error dialog. For
     * example, an HTTP 500 falls to the final branch.
     */
    private void showBookingError(Throwable throwable) {
        if (getActivity() != null) {
            ((BaseDialogActivity) getActivity()).dismissProgressDialog();
        }
        if (getActivity() != null) {
            if (throwable instanceof HttpException && ((HttpException) throwable).code() == 400) {
                ((BaseDialogActivity) getActivity()).showErrorDialog(
                        getString(StringIds.bookingErrorKey),
                        getString(StringIds.bookingErrorTitle),
                        getString(StringIds.bookingErrorMessage),
                        getString(StringIds.bookingErrorButton));
            } else if (throwable instanceof UnknownHostException
                    || throwable instanceof SocketTimeoutException) {
                ((BaseDialogActivity) getActivity()).showErrorDialog(
                        getString(StringIds.networkErrorKey),
                        getString(StringIds.networkErrorTitle),
                        getString(StringIds.networkErrorMessage),
                        getString(StringIds.networkErrorButton));
            } else {
                ((BaseDialogActivity) getActivity()).showErrorDialog(
                        getString(StringIds.bookingErrorKey),
                        getString(StringIds.bookingErrorTitle),
                        getString(StringIds.bookingErrorMessage),
                        getString(StringIds.bookingErrorButton));
            }
        }
    }

    /**
     * Starts the update and then observes its results. An update that finishes before observe is
     * still seen, because LiveData delivers its latest value to an observer that becomes active.
     * Each call registers another pair of observers.
     */
    private void confirmBooking() {
        if (getActivity() != null) {
            ((BaseDialogActivity) getActivity()).showProgressMessage(getString(StringIds.progressMessage));
        }
        confirmationViewModel.updateAppointment(isFollowUp,
                getAppointmentId());

        confirmationViewModel.getUpdateSuccess().observe(getViewLifecycleOwner(), this::onBookingFinished);

        // Error
        confirmationViewModel.getError().observe(getViewLifecycleOwner(), this::showBookingError);

    }

    /**
     * The slotId passed in from onClick is the request's start date time. Follow-up flexible
     * bookings call bookSlot with TRUE. Follow-up fixed bookings lock and book with team and
     * physician ids from the intent. Other bookings either call bookSlot with FALSE, or reuse an
     * existing lock without a new request, so no progress is shown on that path.
     */
    private void submitBooking(String slotId) {
        Integer appointmentChannel = WelnoNiaAppointment.getCurrentRequest().getAppointmentChannelType();

        if (isFollowUp) {
            ((BaseDialogActivity) requireActivity()).showProgressMessage(getString(StringIds.progressMessage));


            if (isFlexible) {
                timeSlotViewModel.bookSlot(slotId, Boolean.TRUE, appointmentChannel);
            } else {
                Intent intent = requireActivity().getIntent();
                String teamId = intent.getStringExtra("arg_clinician_team_identifier");
                String physicianId = intent.getStringExtra("arg_clinician_member_identifier");

                timeSlotViewModel.lockAndBook(slotId, teamId, physicianId, appointmentChannel);
            }
        } else {

            // A lock already held for this session is handed straight to handleLockResult instead
            // of being requested again.
            if (timeSlotViewModel.getLockedSchedule().getValue() == null) {
                ((BaseDialogActivity) requireActivity()).showProgressMessage(getString(StringIds.progressMessage));
                timeSlotViewModel.bookSlot(slotId, Boolean.FALSE, appointmentChannel);
            } else {
                LockedScheduleReusltInfo lock = timeSlotViewModel.getLockedSchedule().getValue();
                handleLockResult(lock);
            }
        }
    }

    /**
     * Shared by back (navigateBack true) and cancel (false). With a held lock it calls
     * lockSchedule with the lock id and navigates only once a new result arrives; without one it
     * navigates at once along the same two routes as onScheduleUnlocked.
     */
    private void lockSlotAndProceed(View template, boolean navigateBack) {
        LockedScheduleReusltInfo data = timeSlotViewModel.getLockedSchedule().getValue();
        LockedScheduleInfo info = data != null ? data.getResult() :  null;
        if (info != null) {
            if (getActivity() != null)
                ((BaseDialogActivity) getActivity()).showProgressMessage(getString(StringIds.progressMessage));
            // Snapshot of the current result. The fresh observer receives that stale value
            // immediately, and the comparison below ignores it so navigation waits for the
            // response to this call.
            final Object previousResult = intakeDetailsViewModel.getResultData().getValue();
            intakeDetailsViewModel.lockSchedule(info.getLockId());
            // Drops observers left by earlier taps so a single response does not trigger
            // navigation more than once.
            intakeDetailsViewModel.getResultData().removeObservers(getViewLifecycleOwner());
            intakeDetailsViewModel.getResultData().observe(getViewLifecycleOwner(), unlockData -> {
                if (unlockData != previousResult)
                    onScheduleUnlocked(navigateBack, template, unlockData);
            });
        } else {
            if (navigateBack) {
                Navigation.findNavController(template).navigateUp();
            } else {
                WelnoNiaAppointment.setEcgRecordDetail(AppointmentManager.getInstance().getEcgRecordDetail());
                Navigation.findNavController(template).navigate(ViewIds.actionCancelReview);
            }
        }
    }

    /**
     * Null is ignored. A failure maps its code to ApiErrorCode: four lock-related codes show the
     * lock-slot dialog, TIMESLOT_CONFLICT_EXCEPTION shows nothing, and any other code shows the
     * booking error dialog. On success the lock details go into the current request and the
     * confirmation destination opens.
     */
    private void handleLockResult(LockedScheduleReusltInfo lock) {
        if (lock == null) {
            return;
        }
        if (!lock.getSuccess()) {
            TelekardiaEnums.ApiErrorCode errorCode = TelekardiaEnums.ApiErrorCode.fromCode(lock.getCode());
            switch (errorCode) {
                case SLOT_LOCKED_ANOTHER_PATIENT:
                case APPOINTMENT_NOSLOTS:
                case LOCK_ID_EXPIRED:
                case LOCK_ID_NOT_FOUND:
                    ErrorDialogFragment.newInstance("lock_slot_error",
                            getString(StringIds.lockSlotErrorTitle), getString(StringIds.lockSlotErrorMessage),
                            getString(StringIds.lockSlotErrorButton))
                            .show(getChildFragmentManager(), "ERROR_CALLBACK_DIALOG");
                    break;
                case TIMESLOT_CONFLICT_EXCEPTION:
                    break;
                default:
                    String title = getString(StringIds.bookingErrorTitle);
                    String message = getString(StringIds.bookingErrorMessage);
                    String primaryLabel = getString(StringIds.bookingErrorButton);
                    ErrorDialogFragment.newInstance("booking_error", title, message,
                            primaryLabel).show(getChildFragmentManager(),
                            "ERROR_CALLBACK_DIALOG");
            }
            return;
        }
        // Marks a held lock and keeps its id; onScheduleUnlocked resets both when the lock is
        // released.
        AppUtils.isPendingSync = true;
        AppUtils.emptyText = lock.getResult().getLockId();
        LockedScheduleInfo info = lock.getResult();
        WelnoNiaAppointment.getCurrentRequest().setLockId(info.getLockId());
        WelnoNiaAppointment.getCurrentRequest().setAvailabilityBlockId(info.getAvailabilityId());
        // The estimated cost arrives as a string and is parsed by the request's setter.
        WelnoNiaAppointment.getCurrentRequest().setConsultationsCostFromString(info.getEstimatedCost());
        WelnoNiaAppointment.getCurrentRequest().setEndDateTime(info.getEndTime());
        WelnoNiaAppointment.getCurrentRequest().setPhysicianId(info.getPhysicianId());
        WelnoNiaAppointment.getCurrentRequest().setStartDateTime(info.getStartTime());
        WelnoNiaAppointment.getCurrentRequest().setTeamId(info.getTeamId());
        WelnoNiaAppointment.getCurrentRequest().setPhysicianFirstName(info.getPhysicianFirstName());
        WelnoNiaAppointment.getCurrentRequest().setPhysicianLasName(info.getPhysicianLasName());

        // Only fills AppointmentManager's ECG record when it has none, so an existing record is
        // not overwritten; the cancel path copies it back into WelnoNiaAppointment.
        if (AppointmentManager.getInstance().getEcgRecordDetail() == null)
            AppointmentManager.getInstance().setEcgRecordDetail(WelnoNiaAppointment.getEcgRecordDetail());
        Bundle args = new Bundle();
        // The confirmation screen receives the whole lock result under this key.
        args.putSerializable("lock_schedule_info", lock.getResult());

        // The phone from the activity intent replaces the request's phone, so an edited profile
        // number is used for the booking.
        if (getActivity() != null) {
            String phone = getActivity().getIntent().getStringExtra("arg_profile_phone_number");
            storePhoneNumber(phone);
            WelnoNiaAppointment.getCurrentRequest().setPhone(phone);
        }
        // requireView throws IllegalStateException if the view is already destroyed, for example
        // when a redelivered lock arrives late.
        navigateToConfirmation(requireView(), args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(LayoutIds.fragmentBookAppointmentReviewInfo, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null)
            ((BaseDialogActivity) getActivity()).logEvent(TelekardiaEnums.AnalyticsEvent.TC_REVIEW_INFORMATION_SCREEN_VIEWED.toString(), null);

        // Runs after the view exists so the step offset is set before the step indicator is shown.
        applySymptomSelection();
    }

    private void onTelehealthConsentClicked(View view) {
        openWebsite(view, "https://www.company.example/app-redirect/telehealth-consent");
    }

    private void onConsentLinkClicked(View view) {
        openWebsite(view, "https://www.vendor.example/privacy-notice");
    }

    /**
     * The destination receives the address as a string argument under arg_website_url_string.
     */
    private void openWebsite(View view, String url) {
        Bundle arguments = new Bundle();
        arguments.putString("arg_website_url_string", url);
        Navigation.findNavController(view)
                .navigate(ViewIds.actionToWebsite, arguments);
    }

    /**
     * The formatted sentence must contain both link phrases. indexOf returns -1 when a phrase is
     * missing, and setSpan rejects a negative start. Only the first occurrence of each phrase gets
     * a span.
     */
    private void setupConsentText() {
        // Consent Text Click listener
        String telehealthConsent = getString(StringIds.telehealthConsent);
        String privacyPrefsConsent = getString(StringIds.privacyConsent);
        String localComplianceText = getString(StringIds.consentAgreementFormat, telehealthConsent,
                privacyPrefsConsent);
        String hyperLink = telehealthConsent;
        String privacyLink = privacyPrefsConsent;
        int telehealthConsentStartIndex = localComplianceText.indexOf(hyperLink);
        int telehealthConsentEndIndex = telehealthConsentStartIndex + hyperLink.length();

        int privacyStartIndex = localComplianceText.indexOf(privacyLink);
        int privacyEndIndex = privacyStartIndex + privacyLink.length();

        String complianceText = localComplianceText;
        SpannableStringBuilder ssb = new SpannableStringBuilder(complianceText);
        final UnderlineSpan underlineSpan1 = new UnderlineSpan();
        final UnderlineSpan underlineSpan2 = new UnderlineSpan();

        ClickableSpan telehealthConsentClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                onTelehealthConsentClicked(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.RED);
                // The link color resource decides the final color, because the last setColor call
                // on the paint wins.
                ds.setColor(ContextCompat.getColor(requireContext(), ColorIds.linkColor));
            }
        };

        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                onConsentLinkClicked(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(requireContext(), ColorIds.linkColor));
            }
        };

        ssb.setSpan(telehealthConsentClick, telehealthConsentStartIndex, telehealthConsentEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(underlineSpan1, telehealthConsentStartIndex, telehealthConsentEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(privacyClick, privacyStartIndex, privacyEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(underlineSpan2, privacyStartIndex, privacyEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        consentText.setText(ssb);

        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpans.
        consentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void applySymptomSelection() {
        // One extra step when symptoms were selected earlier in the flow, zero otherwise.
        int offset = WelnoNiaAppointment.isIsSymptomSelected() ? 1 : 0;

        setStepOffset(offset);
    }


    @Override
    public void onClick(View v) {

        // Dispatches on view id. The edit-profile branch has no return, but the checks after it
        // test different ids, so nothing else runs for that view.
        if (v.getId() == ViewIds.backButton) {
            lockSlotAndProceed(v, true);
            return;
        }
        if (v.getId() == ViewIds.nextButton) {
            // Submits only when the fragment has arguments; the request's start date time is used
            // as the slot identifier.
            if (getArguments() != null)
                submitBooking(WelnoNiaAppointment.getCurrentRequest().getStartDateTime());
            return;
        }

        if (v.getId() == ViewIds.confirmButton) {
            confirmBooking();
            return;
        }

        if (v.getId() == ViewIds.closeButton) {
            AppUtils.showCloseBookingDialog(getChildFragmentManager());
            return;
        }

        if (v.getId() == ViewIds.editProfileButton) {
            if (getActivity() != null) {
                Bundle arguments = new Bundle();
                arguments.putString("source", "book");
                String phone = getActivity().getIntent().getStringExtra("arg_profile_phone_number");
                storePhoneNumber(phone);

                Navigation.findNavController(v)
                        .navigate(ViewIds.actionToEditProfile, arguments);
            }
        }

        if (v.getId() == ViewIds.consentText) {
            onTelehealthConsentClicked(v);
            return;
        }

        if (v.getId() == ViewIds.cancelButton) {
            lockSlotAndProceed(v, false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Only checking clears the checkbox background; unchecking leaves it cleared.
        if (buttonView.getId() == ViewIds.consentCheckBox && isChecked) {
            consentCheckBox.setBackground(null);
        }
    }

    @Override
    public int getCurrentStep() {
        // Step 6 in the instant-analysis or BP-other flow and step 7 otherwise.
        return isInstantAnalysis() || isBpOtherFlow() ? 6 : 7;
    }

    /**
     * Applies the status background, text and tint to the header. It hides containerLayout and
     * shows the subheading instead, and does nothing while the fragment has no context.
     */
    private void showErrorState() {

        int errorColor = ColorIds.statusColor;

        final Context context = getContext();
        if (context != null) {
            containerLayout.setBackground(ContextCompat.getDrawable(context, DrawableIds.statusBackground));
            ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(context, errorColor));

            subheadingText.setTextColor(colorStateList);
            subheadingText.setText(StringIds.statusText);
            // Tints the subheading's compound drawables with the same color as its text.
            TextViewCompat.setCompoundDrawableTintList(subheadingText, colorStateList);

            containerLayout.setVisibility(View.GONE);
            subheadingText.setVisibility(View.VISIBLE);
        }
    }
}
