/*
 * Checks a patient's existing appointments before booking, then blocks, offers a payment retry, or
 * opens the booking flow. onCreate reads the intent extras. For most sources it loads appointments
 * through TeleKardiaPagerViewModel at once; for instant analysis it first waits for an ECG record
 * from AppointmentManager's callback. The appointments observer collects active entries and picks
 * currentAppointment, and navigateToBooking then chooses between the reschedule dialog, a
 * follow-up booking and an instant-analysis booking. The progress dialog shown in onCreate stays
 * up until data, a failure or an error arrives.
 */
package com.evdabex.telekardia;

import app.attrs.BaseDialogActivity;
import app.attrs.FlagListener;
import app.attrs.StringIds2;
import app.attrs.StringResIds;
import app.attrs.UploadListener;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.telekardia.models.EcgRecordDetail;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.models.network.WelnoNiaNavigationInfo;
import com.evdabex.telekardia.ui.fragments.CancelConsultationDialogFragment;
import com.evdabex.telekardia.ui.telekardiahome.TeleKardiaPagerViewModel;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.ErrorDialogHandler;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.HttpException;

public class TKAppointmentValidationActivity extends BaseDialogActivity {

    private TeleKardiaPagerViewModel viewModel;
    /**
     * Latest list from the view model, replaced by each emission.
     */
    List<ScheduledAppointmentInfo> appointments = new ArrayList<>();
    /**
     * Appointments with status id 1, 2 or 3. Any entry here blocks a new booking.
     */
    List<ScheduledAppointmentInfo> activeAppointments = new ArrayList<>();
    private String validationSource;
    private boolean isFollowUp = false;
    private String appointmentId;
    /**
     * Starts as the intent extra and is replaced by the loaded appointment whose id equals
     * appointmentId. The reschedule dialog and the follow-up booking both dereference it, so it
     * must be non-null on those paths.
     */
    private ScheduledAppointmentInfo currentAppointment;

    /**
     * Static and holding only the id, because it travels in the dialog arguments through
     * putSerializable and must not capture this non-serializable activity. It reaches the host
     * through dialog.requireActivity() instead.
     */
    private static class RescheduleDialogCallback implements CancelConsultationDialogFragment.DialogCallback {

        String appointmentId;

        public RescheduleDialogCallback(String appointmentId) {
            this.appointmentId = appointmentId;
        }

        @Override
        public void onPrimaryAction(Fragment dialog, String source) {
            dialog.requireActivity().finish();
        }

        @Override
        public void onSecondaryAction(Fragment dialog, String source) {
            // Matches the source that showCancelRescheduleDialog sends. For that source it opens
            // the appointment details, passing the same id as both current and target and clearing
            // screens above it. Any other source only closes the host activity.
            if (source.equals("alert_reschedule_consultation_push_notification")) {
                Intent detailsActivityIntent = new Intent(dialog.requireContext(), TKViewAppointmentDetailsActivity.class);
                detailsActivityIntent.putExtra("arg_appointment_id", appointmentId);
                detailsActivityIntent.putExtra("arg_current_appointment_id", appointmentId);
                detailsActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                dialog.requireContext().startActivity(detailsActivityIntent);
                dialog.requireActivity().finish();
            }
            dialog.requireActivity().finish();
        }
    }

    /**
     * Builds the cancel/reschedule dialog for currentAppointment, with reschedule and
     * details-screen flags on the navigation info and the source string that onSecondaryAction
     * checks.
     */
    private void showCancelRescheduleDialog() {
        WelnoNiaNavigationInfo welnoNiaNavigationInfo = new WelnoNiaNavigationInfo();
        welnoNiaNavigationInfo.setRescheduleFromScheduled(true);
        welnoNiaNavigationInfo.setRescheduleFromCanceled(true);
        welnoNiaNavigationInfo.setFromViewDetailsScreen(true);
        welnoNiaNavigationInfo.setCurrentAppointment(currentAppointment);
        CancelConsultationDialogFragment ccDialog = new CancelConsultationDialogFragment();
        Bundle args = new Bundle();
        args.putString("arg_consultation_start_time", formatStartTime(currentAppointment));
        args.putSerializable("arg_navigation_parameters", welnoNiaNavigationInfo);
        args.putSerializable("arg_scheduled_appointment", currentAppointment);
        args.putString("source", "alert_reschedule_consultation_push_notification");
        args.putSerializable("arg_dialog_fragment_callback", new RescheduleDialogCallback(appointmentId));
        ccDialog.setArguments(args);
        ccDialog.show(getSupportFragmentManager(), "PUSH_NOTIFICATION_CANCEL_RESCHEDULE");
    }

    /**
     * Joins the relative day label and the localized time of the scheduled start with a single
     * space.
     */
    private String formatStartTime(ScheduledAppointmentInfo appointment) {
        AppUtils.getRelativeDayLabel(appointment.getScheduledStartTime());
        AppUtils.formatIsoTimeLocalized(this, appointment.getScheduledStartTime());
        return (AppUtils.getRelativeDayLabel(appointment.getScheduledStartTime())+ " " + AppUtils.formatIsoTimeLocalized(this, appointment.getScheduledStartTime()));
    }

    /**
     * A physician cancel takes precedence over the follow-up flag, and the last branch opens
     * booking for instant analysis. Both booking branches finish this screen so it is not left
     * beneath the booking flow.
     */
    private void navigateToBooking() {

        if(validationSource.equals("PHYSICIAN_CANCEL")) {
            showCancelRescheduleDialog();
        } else if(isFollowUp) {
            Intent intent = new Intent(TKAppointmentValidationActivity.this, TKBookAppointmentActivity.class);
            intent.putExtra("select_from", "tk_tab");
            // A follow-up booking keeps the same clinician team and member, and links back to the
            // previous appointment's id and type.
            intent.putExtra("arg_clinician_team_identifier", currentAppointment.getPhysician().getTeamId());
            intent.putExtra("arg_clinician_member_identifier", currentAppointment.getPhysician().getMemberId());
            intent.putExtra("arg_is_follow_up_appointment", true);
            intent.putExtra("arg_previous_appointment_id", currentAppointment.getAppointmentId());
            intent.putExtra("arg_previous_appointment_type", currentAppointment.getAppointmentTypeId());
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(TKAppointmentValidationActivity.this, TKBookAppointmentActivity.class);
            intent.putExtra("select_from", "instant_analysis");
            intent.putExtra("arg_is_instant_analysis_booking", true);
            startActivity(intent);
            finish();
        }
    }

    private void observeAppointments() {
        viewModel.getAppointments().observe(this, new Observer<List<ScheduledAppointmentInfo>>() {
            @Override
            public void onChanged(List<ScheduledAppointmentInfo> appointmentList) {
                // Every emission ends the loading state before the list is checked.
                dismissProgressDialog();
                appointments.clear();
                appointments = appointmentList;
                activeAppointments.clear();
                for (int i = 0; i < appointments.size(); i++) {
                    appointments.get(i).getAppointmentStatus();
                    Integer appointmentStatusId = appointments.get(i).getAppointmentStatusId();
                    String itemId = appointments.get(i).getAppointmentId();
                    // Example: statuses [4, 2, 5] put only the second appointment into
                    // activeAppointments, so the blocking dialog below is shown.
                    if (appointmentStatusId == 1 || appointmentStatusId == 2 ||
                            appointmentStatusId == 3) {
                        activeAppointments.add(appointments.get(i));
                    }

                        // Checked for every entry, so with duplicate ids the last match becomes
                        // currentAppointment.
                        if(appointmentId != null && appointmentId.equals(itemId)) {
                            currentAppointment = appointments.get(i);
                        }
                }

                    // Only these three sources act on the list; for any other source the emission
                    // only dismissed the progress dialog. Active appointments take precedence over
                    // a failed payment, which takes precedence over booking.
                    switch (validationSource) {
                    case "PHYSICIAN_CANCEL":
                    case "validate_followup":
                    case "validate_instant_analysis":
                         if (activeAppointments.size() > 0) {
                            showErrorDialog(
                                    "feedback_exit",
                                    getString(StringResIds.activeAppointmentTitle),
                                    getString(StringResIds.activeAppointmentMessage),
                                     getString(StringResIds.dialogButtonLabel));

                        } else {
                            if (AppUtils.hasPaymentFailedAppointment(appointments)) {
                                ScheduledAppointmentInfo paymentFailedAvoid = AppUtils.findPaymentFailedAppointment(appointments);
                                showBookingDialog(paymentFailedAvoid);
                            } else {
                                navigateToBooking();
                            }
                        }
                        break;
                }
            }
        });
        viewModel.getSuccess().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // False ends loading here. True leaves the dialog for the appointments observer to
                // dismiss.
                if (!aBoolean) {
                    dismissProgressDialog();
                }
            }
        });
    }

    private void observeErrors() {
        viewModel.getErrors().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                dismissProgressDialog();

                // A 400 and any unrecognized error show the same generic dialog. Only unknown-host
                // and socket-timeout failures get the offline dialog.
                if (throwable instanceof HttpException && ((HttpException) throwable).code() == 400) {
                    showErrorDialog(
                            "exception",
                            getString(StringResIds.errorTitle),
                            getString(StringResIds.errorMessage),
                            getString(StringResIds.dialogButtonLabel));
                } else if (throwable instanceof UnknownHostException || throwable instanceof SocketTimeoutException) {
                    showErrorDialog(
                            "offline_exit",
                            getString(StringResIds.offlineTitle),
                            getString(StringResIds.offlineMessage),
                            getString(StringResIds.offlineButtonLabel));
                } else {
                    showErrorDialog(
                            "exception",
                            getString(StringResIds.errorTitle),
                            getString(StringResIds.errorMessage),
                            getString(StringResIds.dialogButtonLabel));
                }
            }
        });
    }

    /**
     * Offers a payment retry for the failed appointment. It sets the retry-payment, booking,
     * card-booking and instant-analysis flags on the navigation info passed to the dialog.
     */
    private void showBookingDialog(ScheduledAppointmentInfo appointmentInfo) {
        WelnoNiaNavigationInfo welnoNiaNavigationInfo = new WelnoNiaNavigationInfo();
        welnoNiaNavigationInfo.setRetryPayment(true);
        welnoNiaNavigationInfo.setBookAppointment(true);
        welnoNiaNavigationInfo.setFromCardBooking(true);
        welnoNiaNavigationInfo.setFromInstantAnalysis(true);
        AppUtils.showPaymentFailedDialog(
                getSupportFragmentManager(), appointmentInfo, welnoNiaNavigationInfo, new RescheduleDialogCallback(appointmentId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(StringIds2.appointmentValidation);
        // Portrait is locked on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent i = getIntent();
        appointmentId = i.getStringExtra("arg_appointment_id");
        currentAppointment = (ScheduledAppointmentInfo) i.getSerializableExtra("arg_scheduled_appointment");
        // Must be present, because it is compared with equals below and switched on in the
        // appointments observer.
        validationSource = i.getStringExtra("arg_validation_from");
        isFollowUp =  i.getBooleanExtra("arg_is_follow_up_appointment", false);
        viewModel = new ViewModelProvider(this).get(TeleKardiaPagerViewModel.class);
        showProgressMessage(getString(StringResIds.loadingMessage));
        // Every source except instant analysis loads appointments at once.
        if(!validationSource.equals("validate_instant_analysis")) {
            viewModel.loadAppointments();
            observeAppointments();
            observeErrors();
        } else {
            AppointmentManager.getInstance().syncPhoneNumber();
            FlagListener uploadCallback = AppointmentManager.getInstance().getCallbacks();
            if(uploadCallback != null) {
                // Clears any earlier record, so only the detail delivered for this request is
                // stored.
                AppointmentManager.getInstance().setEcgRecordDetail(null);
                uploadCallback.notifyDetail(new UploadListener() {
                    @Override
                    public void onUploadStarted(ErrorDialogHandler dialogHandler) {
                        // The upload brings its own dialog, so the loading dialog is closed first.
                        TKAppointmentValidationActivity.this.dismissProgressDialog();
                        dialogHandler.show(TKAppointmentValidationActivity.this);
                    }


                    @Override
                    public void onDetailReady(EcgRecordDetail recordDetail) {
                            if (recordDetail != null) {
                                // A record counts only if its id is non-blank. It is then kept in
                                // AppointmentManager, and the same load-and-observe sequence as
                                // the other sources runs. A blank id shows a toast, and a null
                                // record is only logged.
                                if (recordDetail.getEcgRecordID() != null && !recordDetail.getEcgRecordID().trim().isEmpty()) {
                                    AppointmentManager.getInstance().setEcgRecordDetail(recordDetail);
                                    viewModel.loadAppointments();
                                    observeAppointments();
                                    observeErrors();
                                } else {
                                    logging.Logger2.tag("IA_Record ID").d("No record Id");
                                    Toast.makeText(getApplicationContext(), "No record ID", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                logging.Logger2.tag("IA_Record ID").d("No record Id");
                            }
                    }
                });
            } else {
                // Without a registered callback there is no record to wait for, so loading ends
                // with the generic error dialog.
                dismissProgressDialog();
                showErrorDialog(
                        "exception",
                        getString(StringResIds.errorTitle),
                        getString(StringResIds.errorMessage),
                        getString(StringResIds.dialogButtonLabel));
            }
        }

        // Taps outside the dialog window do not close it, so the user leaves only through the
        // dialogs or navigation above.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed after super, so a progress dialog that is still showing does not outlive the
        // activity.
        dismissProgressDialog();
    }

}
