/*
 * Runs the last payment-and-confirm step of appointment booking. It shows the amount owed and the
 * chosen payment method, then on submit it books a new appointment, reschedules an existing one,
 * or retries payment for an already scheduled one. The mode is read from the activity intent when
 * the view is created and kept in flags that choose the branch in onSubmitClicked and
 * applyBookingRequestDetails. The payment choice comes from an activity-scoped view model shared
 * with the other payment screens; the booking, rescheduling and intake view models are scoped to
 * this fragment. LiveData observers are registered around each request, and their results lead
 * either to navigation or to error dialogs.
 */
package com.evdabex.telekardia.ui.payment;

import app.attrs.BaseDialogActivity;
import com.evdabex.telecommunication.ColorIds;
import app.attrs.StringResIds;
import app.attrs.ViewIds;

import app.booking.BaseFragment;

import app.ui.binding.DetailBinding;

import androidx.navigation.Navigation;

import logging.Logger2;

import com.braintreepayments.cardform.utils.CardType;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.EcgRecordDetail;
import com.evdabex.telekardia.models.OverreadData;
import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.VisitType;
import com.evdabex.telekardia.models.entity.IntakeHealthDetailsModel;
import com.evdabex.telekardia.models.entity.IntakeMoreHealthDetailsModel;
import com.evdabex.telekardia.models.network.CreateAppointmentResultInfo;
import com.evdabex.telekardia.models.network.IntakeFormInfo;
import com.evdabex.telekardia.models.network.IntakeFormLifeStyleInfo;
import com.evdabex.telekardia.models.network.LockedScheduleInfo;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.models.network.WelnoNiaNavigationInfo;
import com.evdabex.telekardia.models.network.intake.IntakeReasonForVisit;
import com.evdabex.telekardia.ui.confirmation.BookAppointmentConfirmationViewModel;
import com.evdabex.telekardia.ui.healthdetails.IntakeHealthDetailsViewModel;
import com.evdabex.telekardia.ui.morehealthdetails.IntakeAdditionalHealthDetailsViewModel;
import com.evdabex.telekardia.ui.reschedulereview.AppointmentRescheduleReviewViewModel;
import com.evdabex.telekardia.utils.ApiErrorException;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.BraintreeTokenManager;
import com.evdabex.telekardia.utils.EncryptedPreferences;
import com.evdabex.telekardia.utils.TelekardiaEnums.ApiErrorCode;
import com.evdabex.telekardia.utils.TelekardiaEnums.PaymentType;
import com.braintreepayments.api.CardNonce;
import com.braintreepayments.api.PaymentMethodNonce;
import com.google.gson.Gson;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Objects;

public class PaymentConfirmOrderFragment extends BaseFragment {

    /**
     * Obtained from the activity scope, so it holds the payment type and nonce chosen on earlier
     * screens of the same activity, including the card entry screen.
     */
    private PaymentInformationViewModel paymentInfoViewModel;
    private BookAppointmentConfirmationViewModel bookConfirmationViewModel;
    private IntakeHealthDetailsViewModel intakeHealthDetailsViewModel;
    private IntakeAdditionalHealthDetailsViewModel intakeAdditionalHealthDetailsViewModel;
    /**
     * Collects the medical, allergy, surgery, family and lifestyle answers from the intake
     * observers. It is serialized into formJson whenever it changes and again on submit.
     */
    private IntakeFormInfo intakeFormInfo = new IntakeFormInfo();
    /**
     * JSON copy of intakeFormInfo that is saved with the booked appointment. It is rebuilt on
     * every intake emission and again at submit, so it always reflects the latest answers.
     */
    private String formJson;
    private DetailBinding binding;
    /**
     * Set from the navigation parameters. When true, submit charges the existing
     * scheduledAppointment instead of booking, and setupViews relabels the screen.
     */
    private boolean isRetryPayment;
    private ScheduledAppointmentInfo scheduledAppointment;
    private boolean isToReschedule = false;
    /**
     * Only set while isToReschedule is also set. It is checked first in
     * applyBookingRequestDetails, so rescheduling a canceled visit is sent as a new
     * createAppointment call.
     */
    private boolean isRescheduleFromCanceled = false;
    private AppointmentRescheduleReviewViewModel rescheduleReviewViewModel;
    /**
     * Read from the current appointment in the navigation parameters. The reschedule and follow-up
     * requests instead read the previous id from the intent extra.
     */
    private String previousAppointmentId;
    /**
     * The retry error value that was already held when the latest retry started. The error
     * observer compares by reference and ignores it, because LiveData re-delivers its current
     * value to a newly added observer.
     */
    private Object staleRetryError;
    
    /**
     * Checks only the first selected intake reason, for the record its visit type needs. A
     * clinician visit needs an overread with a public id, an EKG visit needs an ECG record with an
     * id, and any other type passes when the BP count is zero or more. Returns false when no
     * reason is selected.
     */
    private boolean hasRequiredVisitData() {
        // Get the selected reason from the intake reason list
        for (IntakeReasonForVisit reason : WelnoNiaAppointment.getIntakeReasonList()) {
            if (reason.isSelected()) {
                String visitType = reason.getVisitType();

                if (Objects.equals(visitType, VisitType.CLINICIAN.toString())) {
                    // Check if overread data exists and has a public ID
                    OverreadData overread = WelnoNiaAppointment.getSelectedOverread().getOverreadData();
                    return overread != null && !TextUtils.isEmpty(overread.getPublicId());

                } else if (Objects.equals(visitType, VisitType.EKG.toString())) {
                    // Check if ECG record exists and has an ID
                    EcgRecordDetail ecgRecord = AppointmentManager.getInstance().getEcgRecordDetail();
                    return ecgRecord != null && !TextUtils.isEmpty(ecgRecord.getEcgRecordID());

                } else {
                    // Other visit types only need a non-negative BP count
                    return WelnoNiaAppointment.getBpCount() >= 0;
                }
            }
        }

        // No visit type selected
        return false;
    }

    private void navigateBackFromView(View view) {
        Navigation.findNavController(view).navigateUp();
    }

    /**
     * Writes the nonce and payment type into the shared current request, then takes one path in
     * priority order. A canceled-visit reschedule is a new booking with appointment type 1 and the
     * stored phone. Then comes an ordinary reschedule, then a follow-up via rescheduleAppointment
     * with the previous id, then a plain booking if the visit data is present. If none of these
     * applies, it only shows a toast.
     */
    private void applyBookingRequestDetails(String nonce,
                                            LockedScheduleInfo lockedSchedule,
                                            PaymentType type) {
        Intent intent = getActivity().getIntent();
        // The follow-up flag comes straight from the intent extra and defaults to false. It is
        // checked only after both reschedule flags.
        boolean isFollowUp = intent.getBooleanExtra("arg_is_follow_up_appointment", false);

        // Always set nonce & payment type
        WelnoNiaAppointment.getCurrentRequest().setNonce(nonce);
        WelnoNiaAppointment.getCurrentRequest().setPaymentType(type.getPaymentType());

        if (isRescheduleFromCanceled) {
            String currentPhone = AppointmentManager.getInstance().getPhone();
            WelnoNiaAppointment.getCurrentRequest().setAppointmentType(1);
            WelnoNiaAppointment.getCurrentRequest().setPhone(currentPhone);
            bookConfirmationViewModel.createAppointment(type);

        } else if (isToReschedule) {
            String prevId = intent.getStringExtra("arg_previous_appointment_id");
            observeRescheduleAndSubmit(prevId, lockedSchedule, type);

        } else if (isFollowUp) {
            String prevId = intent.getStringExtra("arg_previous_appointment_id");
            bookConfirmationViewModel.rescheduleAppointment(prevId, type);

        } else if (hasRequiredVisitData()) {
            bookConfirmationViewModel.createAppointment(type);

        } else {
            Toast.makeText(requireActivity(), "No record id found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both arguments are the same step count, so the text names the last step of that count and
     * the bar is full. For example, with 3 steps the percent is 3*100/3 = 100.
     */
    private void updateProgressHeader() {
        String text = requireContext().getString(
                StringResIds.stepProgressFormat,
                paymentInfoViewModel.getStepCount(),
                paymentInfoViewModel.getStepCount());
        binding.headerInclude.statusText.setText(text);

        com.google.android.material.progressindicator.BaseProgressIndicator<?> indicator =
                binding.headerInclude.progressBar;
        // calculate percentage for progress
        int progress = paymentInfoViewModel
                .calculateProgressPercent(
                        paymentInfoViewModel.getStepCount(),
                        paymentInfoViewModel.getStepCount());

        indicator.setProgress(progress);
    }

    /**
     * Back to be pressed or back arrow to be pressed.
     */
    private void navigateBackFromButton(View view) {
        Navigation.findNavController(view).navigateUp();
    }

    /**
     * Shows a progress message, attaches observers for the update result and the update error, and
     * copies the stored phone and payment type into the current request. Only then does it ask the
     * reschedule view model to update. Because the observers are attached first, a result set
     * during the update call still reaches onRescheduleSuccess or handleSubmitError.
     */
    private void observeRescheduleAndSubmit(String previousAppointmentId,
                                            LockedScheduleInfo lockedSchedule,
                                            PaymentType type) {
        ((BaseDialogActivity) getActivity())
                .showProgressMessage(getString(StringResIds.reschedulingMessage));

        String phone = AppointmentManager.getInstance().getPhone();

        rescheduleReviewViewModel
                .getUpdatedAppointment()
                .observe(getViewLifecycleOwner(), result ->
                        onRescheduleSuccess(
                                lockedSchedule, result));

        rescheduleReviewViewModel
                .getUpdateError()
                .observe(getViewLifecycleOwner(), error ->
                        handleSubmitError(error));

        WelnoNiaAppointment
                .getCurrentRequest()
                .setPhone(phone);

        WelnoNiaAppointment
                .getCurrentRequest()
                .setPaymentType(type.getPaymentType());

        rescheduleReviewViewModel
                .updateAppointment(previousAppointmentId, type);
    }

    /**
     * Observe each section of the health detail screen if user has added more info, save them to the intake model.
     */
    private void observeHealthDetails() {
        ArrayList<IntakeHealthDetailsModel> medicalList = new ArrayList<>();
        // This list lives as long as the observer and is cleared on each emission of the
        // additional details, so it holds only the latest five entries.
        ArrayList<IntakeFormLifeStyleInfo> lifeStyleInfoList = new ArrayList<>();

        // Each emission overwrites the medical, allergy and surgery fields and re-serializes
        // formJson. Null models are ignored in applyMedicalHistory.
        intakeHealthDetailsViewModel.getDetailsData().observe(getViewLifecycleOwner(), model -> {
            applyMedicalHistory(model);
        });

        // observe the changes in additional health details and do the same for life style info.
        intakeAdditionalHealthDetailsViewModel.getDetails().observe(getViewLifecycleOwner(), new Observer<IntakeMoreHealthDetailsModel>() {
            @Override
            public void onChanged(IntakeMoreHealthDetailsModel model) {
                // A null emission leaves the previous family and lifestyle answers in place.
                if (model != null) {
                    intakeFormInfo.setFamilyMedicalHistory(model.getFamilyHistoryDetails());
                    lifeStyleInfoList.clear();
                    // These key strings end up verbatim in formJson, so renaming one changes the
                    // saved intake JSON.
                    lifeStyleInfoList.add(new IntakeFormLifeStyleInfo("smoking", model.isSmoking()));
                    lifeStyleInfoList.add(new IntakeFormLifeStyleInfo("alchohol", model.isAlcohol()));
                    lifeStyleInfoList.add(new IntakeFormLifeStyleInfo("caffeine", model.isCaffeine()));
                    lifeStyleInfoList.add(new IntakeFormLifeStyleInfo("excercise_frequently", model.isExercise()));
                    lifeStyleInfoList.add(new IntakeFormLifeStyleInfo("recreational_drugs", model.isDrugs()));

                    intakeFormInfo.setLifeStyleHistory(lifeStyleInfoList);
                    Gson gson = new Gson();
                    String json = gson.toJson(intakeFormInfo);
                    formJson = json;
                }
            }
        });
    }

    /**
     * Maps a booking API error to a reaction. Expired or missing locks, a slot locked by another
     * patient, and no slots all send the user back to clinician selection marked as a timeslot
     * error. A timeslot conflict is ignored. The reschedule-window error goes to handleError, and
     * every other code shows the generic booking error dialog.
     */
    private void handleTimeslotError(ApiErrorException apiErrorException) {
        switch (apiErrorException.getErrorCode()) {
            case LOCK_ID_EXPIRED:
            case LOCK_ID_NOT_FOUND:
            case SLOT_LOCKED_ANOTHER_PATIENT:
            case APPOINTMENT_NOSLOTS: {
                Bundle bundle = new Bundle();
                bundle.putString("source", "timeslot_error");
                // The header action button serves only as a view from which to find the navigation
                // controller.
                Navigation.findNavController(binding.headerInclude.actionButton)
                        .navigate(ViewIds.action_clinician_selection, bundle);
            }
            break;
            case TIMESLOT_CONFLICT_EXCEPTION:
                break;
            case CANNOT_RESCHEDULE_CONFIG_TIME:
                handleError(apiErrorException);

                break;
            default:
                ((BaseDialogActivity) getActivity()).showErrorDialog("booking_error", getString(StringResIds.bookingErrorTitle), getString(StringResIds.bookingErrorMessage), getString(StringResIds.errorDialogButton));
                break;
        }
    }

    /**
     * The payment view model is activity-scoped, so its selection survives navigation between the
     * payment screens; the others are scoped to this fragment. This must run before setupViews,
     * which reads the payment view model.
     */
    private void initViewModels() {
        paymentInfoViewModel = new ViewModelProvider(requireActivity()).get(PaymentInformationViewModel.class);
        bookConfirmationViewModel = new ViewModelProvider(this).get(BookAppointmentConfirmationViewModel.class);
        intakeHealthDetailsViewModel = new ViewModelProvider(this).get(IntakeHealthDetailsViewModel.class);
        intakeAdditionalHealthDetailsViewModel = new ViewModelProvider(this).get(IntakeAdditionalHealthDetailsViewModel.class);

        rescheduleReviewViewModel = new ViewModelProvider(this).get(AppointmentRescheduleReviewViewModel.class);
    }


    /**
     * Closes the progress message opened in observeRescheduleAndSubmit and opens the confirmation
     * for the updated appointment id with the locked slot.
     */
    private void onRescheduleSuccess(
            LockedScheduleInfo lockedSchedule,
            CreateAppointmentResultInfo result) {

        ((BaseDialogActivity) getActivity())
                .dismissProgressDialog();

        String appointmentId =
                result.getResult().getAppointmentId();

        navigateToRescheduleDetails(
                lockedSchedule,
                appointmentId);
    }

    /**
     * Copies the three health-detail sections into intakeFormInfo and rebuilds formJson, so the
     * JSON keeps matching the intake model.
     */
    private void applyMedicalHistory(
            IntakeHealthDetailsModel model) {

        if (model == null) {
            return;
        }

        intakeFormInfo.setMedicalHistory(
                model.getMedicalDetails());

        intakeFormInfo.setAllergyDetails(
                model.getAllergiesDetails());

        intakeFormInfo.setSurgeryDetails(
                model.getSurgeriesDetails());

        Gson gson = new Gson();
        formJson = gson.toJson(intakeFormInfo);
    }

    /**
     * Removing both retry observers ends this attempt, so the next submitWithNonce registers fresh
     * ones without duplicate callbacks. A PAYMENT_FAILED API error shows a snackbar and keeps the
     * user on this screen; any other throwable goes to handleError.
     */
    private void onPaymentError(Throwable throwable) {
        bookConfirmationViewModel
                .getRetryPaymentError()
                .removeObservers(getViewLifecycleOwner());

        bookConfirmationViewModel
                .getRetryPaymentSuccess()
                .removeObservers(getViewLifecycleOwner());

        hideLoadingDialog();

        boolean isPaymentFailed =
                throwable instanceof ApiErrorException
                        && ((ApiErrorException) throwable)
                        .getErrorCode()
                        == ApiErrorCode.PAYMENT_FAILED;

        if (isPaymentFailed) {
            String message =
                    getString(StringResIds.paymentFailedMessage);

            AppUtils.showSnackbar(
                    requireActivity(),
                    binding.footerInclude.getRoot(),
                    binding.headerInclude.actionButton,
                    message,
                    0);

        } else {
            handleError(throwable);
        }
    }

    /**
     * Does the same observer cleanup as onPaymentError. The Boolean is not read, so any emission
     * of retry success counts as completion and opens the confirmation screen.
     */
    private void onPaymentCompleted(Boolean succeeded) {
        bookConfirmationViewModel
                .getRetryPaymentError()
                .removeObservers(getViewLifecycleOwner());

        bookConfirmationViewModel
                .getRetryPaymentSuccess()
                .removeObservers(getViewLifecycleOwner());

        hideLoadingDialog();
        navigateToConfirmationScreen();
    }

    /**
     * On success, a canceled-visit reschedule goes straight to the reschedule confirmation.
     * Otherwise the appointment is saved with a date label and the intake JSON, and the bundle
     * gets the source, locked slot, nonce, visit reason and appointment id before navigating to
     * the payment action. On failure, a canceled-visit reschedule turns the result code into an
     * ApiErrorException for handleTimeslotError, while a normal booking returns to clinician
     * selection as a timeslot error.
     */
    private void onBookingResult(
            LockedScheduleInfo lockedSchedule,
            Bundle bundle,
            String nonceValue,
            View view,
            CreateAppointmentResultInfo result) {

        ((BaseDialogActivity) requireActivity())
                .dismissProgressDialog();

        if (result.getSuccess()) {
            if (isRescheduleFromCanceled) {
                navigateToRescheduleDetails(
                        lockedSchedule,
                        result.getResult().getAppointmentId());
                return;
            }

            String appointmentId =
                    result.getResult().getAppointmentId();

            // The label is the slot start as a medium English date, a space, then the start time
            // formatted for the device locale.
            String dateLabel =
                    AppUtils.formatIsoDateMediumEnglish(
                            lockedSchedule.getStartTime())
                            + " "
                            + AppUtils.formatIsoTimeLocalized(
                            requireContext(),
                            lockedSchedule.getStartTime());

            bookConfirmationViewModel
                    .saveUpcomingAppointment(
                            appointmentId,
                            dateLabel,
                            formJson);

            bundle.putString("source", "book");
            bundle.putSerializable(
                    "lock_schedule_info",
                    lockedSchedule);
            bundle.putString(
                    "payment_nonce",
                    nonceValue);
            bundle.putString(
                    "reason_for_visit",
                    intakeFormInfo.getVisitReason());
            bundle.putString(
                    "arg_appointment_id",
                    result.getResult().getAppointmentId());

            Navigation.findNavController(view)
                    .navigate(
                            ViewIds.action_payment,
                            bundle);

        } else {
            if (isRescheduleFromCanceled) {
                handleTimeslotError(
                        new ApiErrorException(
                                result.getCode()));
                return;
            }

            bundle.putString(
                    "source",
                    "timeslot_error");

            Navigation.findNavController(view)
                    .navigate(
                            ViewIds.action_clinician_selection,
                            bundle);
        }
    }

    /**
     * Only closes the progress dialog; the emitted value is ignored and navigation is left to
     * onBookingResult.
     */
    private void onBookingFinished(Boolean completed) {
        ((BaseDialogActivity) requireActivity())
                .dismissProgressDialog();
    }

    /**
     * Unknown host and socket timeout are treated as being offline. Any other throwable, API
     * errors included, shows the generic booking error dialog. The offline title and message here
     * are fixed English text, not string resources as in handleSubmitError.
     */
    private void onBookingNetworkError(Throwable throwable) {
        boolean isNetworkIssue =
                throwable instanceof UnknownHostException
                        || throwable instanceof
                        SocketTimeoutException;

        if (isNetworkIssue) {
            ((BaseDialogActivity) requireActivity())
                    .showErrorDialog(
                            "offline",
                            "You Are Offline",
                            "Please check your network "
                                    + "connection and try again.",
                            getString(
                                    StringResIds.offlineDialogButton));

        } else {
            ((BaseDialogActivity) getActivity())
                    .showErrorDialog(
                            "booking_error",
                            getString(
                                    StringResIds.bookingErrorTitle),
                            getString(
                                    StringResIds.bookingErrorMessage),
                            getString(
                                    StringResIds.errorDialogButton));
        }
    }

    /**
     * Reads the navigation parameters from the activity intent. Retry payment takes precedence
     * over reschedule when both are set. A missing parameter object leaves both mode flags false,
     * so submit goes through the follow-up or new-booking checks.
     */
    private void readNavigationArguments() {
        Intent intent = getActivity().getIntent();
        WelnoNiaNavigationInfo info =
                (WelnoNiaNavigationInfo)
                        intent.getSerializableExtra(
                                "arg_navigation_parameters");
        if (info != null) {
            if (info.isRetryPayment()) {
                isRetryPayment = true;
                // submitWithNonce later needs this appointment for its id.
                scheduledAppointment =
                        (ScheduledAppointmentInfo)
                                intent.getSerializableExtra(
                                        "arg_scheduled_appointment");
            } else if (info.isToReschedule()) {
                isToReschedule = true;
                isRescheduleFromCanceled = info.isRescheduleFromCanceled();
                previousAppointmentId =
                        info.getCurrentAppointment()
                                .getAppointmentId();
            }
        }
    }

    private void navigateToConfirmationScreen() {
        Navigation
                .findNavController(
                        requireView())
                .navigate(ViewIds.action_to_confirmation);
    }

    /**
     * Marks arg_refresh_appointment_details true on the activity intent, where later screens of
     * this activity can read it. It then opens confirmation with the reschedule source, the slot,
     * the id and whether the visit was canceled.
     */
    private void navigateToRescheduleDetails(LockedScheduleInfo lockedSchedule, String appointmentId) {
        requireActivity().getIntent().putExtra("arg_refresh_appointment_details", true);
        Bundle bundle = new Bundle();
        bundle.putString("source", "re_schedule");
        bundle.putSerializable("lock_schedule_info", lockedSchedule);
        bundle.putString("arg_appointment_id", appointmentId);
        bundle.putBoolean("arg_is_reschedule_from_canceled", isRescheduleFromCanceled);
        Navigation.findNavController(requireView()).navigate(ViewIds.action_to_confirmation, bundle);
    }

    /**
     * Skips the error value that was current when the retry began, identified by reference through
     * staleRetryError, so only errors from the new attempt reach onPaymentError.
     */
    private void observePaymentErrors() {
        bookConfirmationViewModel.getRetryPaymentError().observe(getViewLifecycleOwner(), throwable -> {
            if (throwable != staleRetryError) {
                onPaymentError(throwable);
            }
        });
    }

    private void observePaymentResult() {
        // Each emission goes to onPaymentCompleted, which removes this observer again.
        bookConfirmationViewModel.getRetryPaymentSuccess().observe(getViewLifecycleOwner(), booking -> onPaymentCompleted(booking));
    }

    //Payment screen setup
    private void setupViews() {
        bindPaymentSummary();
        updateProgressHeader();
        bindPaymentMethodView();

        // Both the header action button and the bottom button submit. The header icon and the
        // incognito image navigate up.
        binding.headerInclude.icon.setOnClickListener(
                view -> navigateBackFromButton(view));

        binding.headerInclude.actionButton.setOnClickListener(
                view -> onSubmitClicked(view));

        binding.btnAction.setOnClickListener(
                view -> onSubmitClicked(view));

        binding.incognitoImage.setOnClickListener(
                view -> navigateBackFromView(view));

        // Fills the cancellation notice with the maximum time from encrypted preferences. A retry
        // hides this notice and relabels the title and label.
        binding.labelFour.setText(getString(
                StringResIds.cancellationTimeFormat,
                EncryptedPreferences
                        .getCancelConsultationPaymentAlertMaxTime()));
        if (isRetryPayment) {
            binding.labelTwo.setText(
                    StringResIds.retryPaymentTitle);
            binding.labelOne.setVisibility(View.VISIBLE);
            binding.labelSix.setText(
                    StringResIds.retryPaymentLabel);
            binding.labelFour.setVisibility(View.GONE);
        }
        // This cast requires the top row to sit in a RelativeLayout, or it throws
        // ClassCastException. Clearing the start and end margins lets the row use the full width.
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams)
                        binding.headerInclude.topRow
                                .getLayoutParams();

        params.setMarginStart(0);
        params.setMarginEnd(0);
        showRemainingBalance();
    }

    /**
     * Entry point for both submit buttons. With no payment type selected, it only shows a
     * snackbar. A retry skips booking and charges the stored appointment. Otherwise it serializes
     * the intake, requires a nonce when paying by card, shows progress, and starts the booking
     * with fresh observers.
     */
    private void onSubmitClicked(View view) {
        if (!paymentInfoViewModel.hasPaymentSelection()) {
            AppUtils.showSnackbar(
                    requireActivity(),
                    binding.footerInclude.getRoot(),
                    binding.headerInclude.actionButton,
                    "Payment option is not selected",
                    0);
            return;
        }

        PaymentMethodNonce nonce =
                paymentInfoViewModel.getPaymentNonce();
        PaymentType paymentType =
                paymentInfoViewModel.getPaymentType();

        if (isRetryPayment) {
            submitWithNonce(nonce, paymentType);
            return;
        }

        Bundle bundle = new Bundle();
        // The locked slot comes from this fragment's arguments, so the arguments must be present
        // on the non-retry path.
        LockedScheduleInfo lockedSchedule =
                (LockedScheduleInfo) getArguments()
                        .getSerializable(
                                "lock_schedule_info");

        Gson gson = new Gson();
        formJson = gson.toJson(intakeFormInfo);
        Logger2.tag("BOOK_INTAKE_AS_JSON")
                .debug("%s", formJson);

        // A credit card payment without a nonce means no card has been added yet. The user is sent
        // to card entry and nothing is booked on this click.
        if (paymentType == PaymentType.CREDIT_CARD
                && nonce == null) {

            AppUtils.showSnackbar(
                    requireActivity(),
                    binding.footerInclude.getRoot(),
                    binding.headerInclude.actionButton,
                    "Please add card for payment and "
                            + "continue.",
                    0);
            openCardDetails(lockedSchedule);
            return;
        }

        // Payment types other than card may have no nonce, in which case an empty string is sent.
        String nonceValue =
                nonce != null
                        ? nonce.getString()
                        : "";

        ((BaseDialogActivity) requireActivity())
                .showProgressDialog(
                        getString(StringResIds.bookingProgressTitle),
                        null,
                        null);

        // Values held from an earlier attempt are not the outcome of this one.
        final Object staleResult =
                bookConfirmationViewModel.getAppointmentResult().getValue();
        final Object staleError =
                bookConfirmationViewModel.getError().getValue();
        // Earlier observers still hold the previous click's bundle and view. Removing them before
        // re-observing stops a single emission from running the handlers twice.
        bookConfirmationViewModel
                .getAppointmentResult()
                .removeObservers(getViewLifecycleOwner());
        bookConfirmationViewModel
                .getBookingSucceeded()
                .removeObservers(getViewLifecycleOwner());
        bookConfirmationViewModel
                .getError()
                .removeObservers(getViewLifecycleOwner());

        // The request starts before the observers are attached. The reference checks below still
        // let its new result through, while skipping the value LiveData re-delivers from an
        // earlier attempt.
        applyBookingRequestDetails(
                nonceValue,
                lockedSchedule,
                paymentType);

        bookConfirmationViewModel
                .getAppointmentResult()
                .observe(getViewLifecycleOwner(),
                        result -> {
                            if (result != staleResult) {
                                onBookingResult(
                                        lockedSchedule,
                                        bundle,
                                        nonceValue,
                                        view,
                                        result);
                            }
                        });

        // This fires separately from the result and only closes the progress dialog.
        bookConfirmationViewModel
                .getBookingSucceeded()
                .observe(getViewLifecycleOwner(),
                        succeeded ->
                                onBookingFinished(succeeded));

        bookConfirmationViewModel
                .getError()
                .observe(getViewLifecycleOwner(),
                        throwable -> {
                            if (throwable != staleError) {
                                onBookingNetworkError(throwable);
                            }
                        });
    }

    /**
     * Fetches the payment service's client token for the slot's team and the patient's region, then
     * opens the card details, which hand the card's nonce back through the payment view model.
     */
    private void openCardDetails(LockedScheduleInfo lockedSchedule) {
        Bundle args = new Bundle();
        // The slot end time is passed on to card entry.
        args.putString("arg_appointment_end_time", lockedSchedule.getEndTime());
        BraintreeTokenManager.getInstance().requestClientToken(lockedSchedule.getTeamId(),
                WelnoNiaAppointment.getCurrentRequest().getLocation(), new BraintreeTokenManager.TokenCallback() {
                    @Override
                    public void onSuccess() {
                        Navigation.findNavController(requireView()).navigate(com.evdabex.aliveecg.R.id.tk_add_card, args);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Token failures use the submit error routing: the offline dialog, API
                        // error mapping, or the generic exception dialog.
                        handleSubmitError(error);
                    }
                });
    }

    /**
     * Shared error route for reschedule updates and client token requests. The loading dialog is
     * hidden first. Unknown host and socket timeout show the offline dialog, API errors go through
     * handleTimeslotError, and anything else shows the exception dialog.
     */
    private void handleSubmitError(Throwable error) {

        hideLoadingDialog();
        boolean isNetworkIssue =
                error instanceof UnknownHostException
                        || error
                        instanceof SocketTimeoutException;

        if (isNetworkIssue) {
            ((BaseDialogActivity) requireActivity())
                    .showErrorDialog(
                            "offline",
                            getString(
                                    StringResIds.offlineTitle),
                            getString(
                                    StringResIds.offlineMessage),
                            getString(
                                    StringResIds.offlineDialogButton));
            return;
        }

        if (error instanceof ApiErrorException) {
            handleTimeslotError(
                    (ApiErrorException) error);
            return;
        }

        ((BaseDialogActivity) requireActivity())
                .showErrorDialog(
                        "exception",
                        getString(
                                StringResIds.exceptionTitle),
                        getString(
                                StringResIds.exceptionMessage),
                        getString(
                                StringResIds.errorDialogButton));
    }

    /**
     * Retry path. Shows a message dialog, records the current error value as stale, attaches the
     * success and error observers, and then asks the booking view model to charge the scheduled
     * appointment's id. Attaching first means an immediate result is not missed; whichever handler
     * runs removes both observers.
     */
    private void submitWithNonce(PaymentMethodNonce nonce, PaymentType paymentType) {
        showMessageDialog();
        staleRetryError = bookConfirmationViewModel.getRetryPaymentError().getValue();
        observePaymentResult();
        observePaymentErrors();
        String nonceValue = nonce != null ? nonce.getString() : "";
        bookConfirmationViewModel.retryPayment(nonceValue, scheduledAppointment.getAppointmentId(), paymentType);
    }

    /**
     * When credits are not allowed, the footer shows the session price text in the price format.
     * Otherwise the balance text is left as laid out.
     */
    private void showRemainingBalance() {
        if (!paymentInfoViewModel.isCreditsAllowed()) {
            binding.footerInclude.remainingBalanceText.setText(getString(StringResIds.priceFormat, paymentInfoViewModel.getPriceText()));
        }
    }

    /**
     * Fills the footer totals. With credits, a credits row shows the total negated and the payable
     * amount is $0.00; for example, a total of 25.00 shows -25.00 and payable $0.00. The credits
     * text turns to the warning color when credits are not allowed. Any other type pays the total,
     * and the discount row is hidden in every case.
     */
    private void bindPaymentSummary() {
        String payText;
        if (paymentInfoViewModel.getPaymentType() == PaymentType.CREDITS) {
            binding.footerInclude.creditsRow.setVisibility(View.VISIBLE);
            payText = "-" + paymentInfoViewModel.getTotalAmount();
            binding.footerInclude.creditsText.setText(payText);
            if (!paymentInfoViewModel.isCreditsAllowed()) {
                binding.footerInclude.creditsText.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.creditsWarning));
            }
            payText = "$0.00";
        } else {
            payText = paymentInfoViewModel.getTotalAmount();
        }
        binding.footerInclude.discountRow.setVisibility(View.GONE);
        binding.footerInclude.totalValue.setText(paymentInfoViewModel.getTotalAmount());
        binding.footerInclude.payableValue.setText(payText);
    }

    /**
     * Card payment hides labelFive, shows the card image group, hides the header extra row and
     * shows the bottom button. Credits show the extra row, set the credits-paid label and hide the
     * bottom button. Any other type changes nothing here.
     */
    private void bindPaymentMethodView() {
        if (paymentInfoViewModel.getPaymentType() == PaymentType.CREDIT_CARD) {
            binding.labelFive.setVisibility(View.GONE);
            binding.squareImageGroup.setVisibility(View.VISIBLE);
            PaymentMethodNonce nonce = paymentInfoViewModel.getPaymentNonce();
            if (nonce != null) {
                // In this branch the stored nonce is cast to a card nonce, and its card type and
                // last four digits fill the card text.
                CardNonce cardNonce = (CardNonce) nonce;
                String cardInfo = getString(StringResIds.cardDetailsFormat, cardNonce.getCardType(), cardNonce.getLastFour());
                binding.cardInfoText.setText(cardInfo);
                CardType type = AppUtils.getCardType(cardNonce.getCardType());
                // When AppUtils returns no card type, the image is left as laid out.
                if (type != null) {
                    binding.visibleSquareImage.setImageResource(type.getFrontResource());
                }
            }
            binding.headerInclude.extraRow.setVisibility(View.INVISIBLE);
            binding.btnAction.setVisibility(View.VISIBLE);
        } else if (paymentInfoViewModel.getPaymentType() == PaymentType.CREDITS) {
            binding.headerInclude.extraRow.setVisibility(View.VISIBLE);
            binding.labelSix.setText(com.evdabex.aliveecg.R.string.creditsPaidText);
            binding.btnAction.setVisibility(View.GONE);
        }
    }


    /**
     * Order matters here. Mode flags must be read before setupViews checks isRetryPayment, and the
     * view models must exist before any binding reads them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DetailBinding.inflate(inflater, container, false);
        readNavigationArguments();
        initViewModels();
        setupViews();

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Intake observers are attached here, tied to the view lifecycle, so their emissions fill
        // intakeFormInfo before the user submits.
        observeHealthDetails();
    }
}
