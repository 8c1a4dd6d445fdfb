/*
 * Builds one appointment summary card from a ScheduledAppointmentInfo, all inside the constructor.
 * It inflates the summary layout into itself under the app theme and fills in status, channel,
 * physician and date text. It then switches the report row, details button, date and status texts
 * and a header banner on or off according to status, cancellation, payment failure and whether the
 * card sits on the home screen. Later blocks overwrite visibilities set by earlier ones, so their
 * order decides the final look. Click listeners lead to private helpers that either start an
 * activity with the appointment passed as extras or, for follow-up and rebook, first check
 * AppointmentManager state and may show a dialog or toast instead.
 */
package app.views;

import app.attrs.DrawableIds;
import app.attrs.OtherResIds;
import app.attrs.StringIds;
import app.attrs.StringIds2;
import app.attrs.StringResIds;
import app.attrs.ViewIds;

import app.booking.adapter.AppointmentListAdapter;
import app.booking.dialog.ChoiceDialogFragment;
import app.booking.dialog.CloseDialogFragment;
import app.booking.dialog.InfoDialogFragment;

import app.ui.binding.SummaryBinding;

import logging.Logger2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.TKBookAppointmentActivity;
import com.evdabex.telekardia.TKRescheduleAppointmentActivity;
import com.evdabex.telekardia.TKViewAppointmentDetailsActivity;
import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.models.network.WelnoNiaNavigationInfo;
import com.evdabex.telekardia.ui.download.PreviewDownloadReportActivity;
import com.evdabex.telekardia.ui.payment.retry.RetryPaymentActivity;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.TelekardiaEnums;

public class AppointmentCardView extends LinearLayout {
    private Context context;
    private SummaryBinding binding;
    /**
     * Gives dialogs their fragment manager and supplies the follow-up appointment read once in the
     * constructor; it must be non-null because getExistingFollowUp is called on every card.
     */
    private final AppointmentListAdapter.AppointmentHost host;
    private final boolean reschedule;
    private final boolean fromHome;
    String appointmentId;

    AlertDialog dialog;

    /**
     * isCanceledAppointment chooses between a title, subtitle and status layout (true) and a bold
     * two-line date with details button and arrow (false); fromHome also hides the report row on
     * non-canceled cards and picks the follow-up banner icon.
     */
    public AppointmentCardView(Context context, ScheduledAppointmentInfo info, boolean isCanceledAppointment,boolean fromHome, AppointmentListAdapter.AppointmentHost host) {

        super(context);
        this.context = context;
        // The inflater is cloned with this wrapper, so theme attributes in the layout resolve
        // against the app theme rather than the theme of the context that was passed in.
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, OtherResIds.appTheme);

        reschedule = isCanceledAppointment;
        this.host = host;
        this.fromHome=fromHome;

        LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).cloneInContext(ctw);
        // attachToRoot is true, so the inflated views become children of this LinearLayout and the
        // card needs no extra parent.
        binding = SummaryBinding.inflate(inflater, this, true);

        // These three ids drive both the label colors and the finished check below.
        Integer appointmentStatus = info.getAppointmentStatusId();
        Integer closedReasonType = info.getClosedReasonType();
        Integer cancelType = info.getCancellationType();
        // setCancelable(false) means a back press or an outside tap will not dismiss this message
        // dialog once it is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View layout = inflater.inflate(StringIds2.messageDialog, null);
        builder.setView(layout);

        builder.setCancelable(false);

        TextView msg = layout.findViewById(ViewIds.dialogMessage);
        msg.setText(StringResIds.dialogMessage);
        dialog = builder.create();
        appointmentId = info.getAppointmentId();

        binding.titleText.setText(context.getString(StringResIds.cardTitle));
        binding.labelText.setText(info.getAppointmentStatusDisplayName());
        AppUtils.applyAppointmentStatusColors(context, binding.labelText, appointmentStatus, closedReasonType, cancelType);

        binding.valueText.setText(info.getAppointmentChannelType());
        // Relative drawables go on the start side, so the communication-mode icon moves to the
        // right in right-to-left layouts.
        binding.valueText.setCompoundDrawablesRelativeWithIntrinsicBounds(info.getCommunicationMode().getDrawableRes(), 0, 0, 0);
        StringBuilder sb = new StringBuilder();
        // Builds the physician line only when a first name exists; for example first name "Ana"
        // and last name "Ruiz" gives "Dr. Ana Ruiz", and with an empty last name the text "Dr. Ana
        // " is trimmed to "Dr. Ana" below. getPhysician() must be non-null here.
        if (info.getPhysician().getFirstName() == null) {
            sb.append("");
        } else {
            sb.append("Dr. ");
            sb.append(info.getPhysician().getFirstName());
            sb.append(" ");
            sb.append(info.getPhysician().getLastName());
        }

        binding.noteText.setText(sb.toString().trim());
        // The same localized date goes into dateText and statusText; non-canceled cards later
        // replace dateText with the two-line short date and time.
        String formattedDate = AppUtils.formatIsoTimeLocalized(context, info.getScheduledStartTime());
        binding.dateText.setText(formattedDate);

        binding.statusText.setText(formattedDate);

        // Finished appointments show the report row; unfinished ones hide it along with channel,
        // physician and divider. The canceled-flag block below sets payButton visibility again in
        // both branches, and a payment failure shows channel and physician again.
        if (AppUtils.isAppointmentFinished(appointmentStatus, closedReasonType)) {
            binding.container.setVisibility(View.VISIBLE);
            binding.payButton.setVisibility(View.GONE);
        } else {
            binding.container.setVisibility(View.GONE);
            binding.payButton.setVisibility(View.VISIBLE);
            binding.valueText.setVisibility(View.GONE);
            binding.noteText.setVisibility(View.GONE);
            binding.divider.setVisibility(View.GONE);
        }

        // Despite its name, payButton opens the appointment details screen (listener below) and is
        // styled as an accent-colored details button.
        binding.payButton.setBackgroundResource(DrawableIds.detailsButtonBackground);
        binding.payButton.setTextColor(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, StringIds.accentColor)));

        // A report still being generated gets pending icon and color, and its row gets no click
        // listener, so tapping it does nothing. Otherwise a failed payment hides the row entirely,
        // and every other case shows view-report styling and opens the preview on tap.
        if (appointmentStatus == TelekardiaEnums.AppointmentStatus.ReportBeingGenerated.getId()) {
            binding.footerText.setText(context.getString(StringResIds.reportBeingGenerated));
            binding.iconImage.setImageResource(DrawableIds.reportPendingIcon);
            binding.iconImage.setImageTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, StringIds.pendingColor)));
            binding.footerText.setTextColor(androidx.core.content.ContextCompat.getColor(context, StringIds.pendingColor));
            binding.detailText.setVisibility(View.GONE);
        } else {
            if (info.isPaymentFailed() == true) {
                binding.container.setVisibility(View.GONE);

            } else {
                binding.footerText.setText(context.getString(StringResIds.viewReport));
                binding.detailText.setText(context.getString(StringResIds.viewReportDetail));
                binding.iconImage.setImageResource(DrawableIds.reportIcon);
                binding.iconImage.setImageTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, StringIds.accentColor)));
                binding.footerText.setTextColor(androidx.core.content.ContextCompat.getColor(context, StringIds.accentColor));
                binding.detailText.setVisibility(View.VISIBLE);

                binding.container.setOnClickListener(v -> onPreviewReportClick(info, v));

            }
        }
        binding.payButton.setOnClickListener(v -> onViewDetailsClick(info, v));

        // Canceled cards show title, subtitle and the formatted date in statusText and hide the
        // arrow and details button; all other cards show the reverse set.
        if (isCanceledAppointment == true) {
            binding.payButton.setVisibility(View.GONE);
            binding.arrowImage.setVisibility(View.GONE);
            binding.titleText.setVisibility(View.VISIBLE);
            binding.subtitleText.setVisibility(View.VISIBLE);
            binding.statusText.setVisibility(View.VISIBLE);
            binding.dateText.setVisibility(View.GONE);
        } else {
            // The date line is added only when the start time parses: a parseable time gives
            // "<short date>\n<12h time>", while an unparseable one leaves an empty first line
            // before the time.
            String text = "";
            if (AppUtils.parseIsoDateTime(info.getScheduledStartTime()) != null)
                text = AppUtils.formatIsoDateShort(info.getScheduledStartTime());
            text += "\n" + AppUtils.formatIsoTime12h(info.getScheduledStartTime());
            binding.dateText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            binding.dateText.setText(text);
            binding.payButton.setVisibility(View.VISIBLE);
            binding.arrowImage.setVisibility(View.VISIBLE);
            binding.titleText.setVisibility(View.GONE);
            binding.subtitleText.setVisibility(View.GONE);
            binding.statusText.setVisibility(View.GONE);
            binding.dateText.setVisibility(View.VISIBLE);
            // On the home screen, non-canceled cards drop the report row and its divider even when
            // the appointment is finished.
            if(fromHome){
                binding.container.setVisibility(View.GONE);
                binding.divider.setVisibility(View.GONE);
            }
        }
        // Banner and amount label start hidden; the chain below shows them for at most one case,
        // with payment failure taking priority over follow-up and follow-up over rebook.
        binding.headerBinding.getRoot().setVisibility(View.GONE);
        binding.amountText.setVisibility(View.GONE);

        binding.arrowImage.setOnClickListener(v -> openAboutDialog(v));

        // Read once at construction and captured by the banner lambdas, so a click uses the
        // follow-up state as it was when the card was built, not when it is tapped.
        ScheduledAppointmentInfo followUp = host.getExistingFollowUp();
        // The payment-failure banner uses error colors, a failed-payment label and a retry button,
        // and it shows channel and physician again even though the unfinished-appointment block
        // hid them.
        if (info.isPaymentFailed() == true) {
            binding.headerBinding.getRoot().setVisibility(View.VISIBLE);

            binding.headerBinding.headerTitle.setText(StringResIds.paymentFailedTitle);
            binding.headerBinding.headerTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.alertIcon, 0, 0, 0);
            binding.headerBinding.headerTitle.setCompoundDrawableTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, StringIds.errorColor)));
            binding.headerBinding.headerSubtitle.setText(StringResIds.paymentFailedSubtitle);

            binding.amountText.setVisibility(View.VISIBLE);
            binding.amountText.setText(StringResIds.paymentFailedLabel);
            binding.amountText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.paymentFailedIcon, 0, 0, 0);
            binding.amountText.setBackgroundResource(DrawableIds.errorLabelBackground);
            ColorStateList tint = ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, StringIds.errorColor));
            binding.amountText.setCompoundDrawableTintList(tint);
            binding.amountText.setTextColor(tint);

            binding.headerBinding.headerLayout.setBackgroundTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, StringIds.errorBackgroundColor)));
            binding.headerBinding.headerButton.setText(StringResIds.retryPayment);
            binding.headerBinding.headerButton.setOnClickListener(v -> onRetryPaymentClick(info, v));

            binding.valueText.setVisibility(View.VISIBLE);
            binding.noteText.setVisibility(View.VISIBLE);

        } else if (info.canDisplayFollowUp()) {

            // The title is formatted with the follow-up duration; the subtitle is hidden, and the
            // icon is info on the home screen and alert elsewhere.
            binding.headerBinding.getRoot().setVisibility(View.VISIBLE);
            binding.headerBinding.headerTitle.setText(getContext().getString(StringResIds.followUpAvailable, info.getFollowUpDuration()));

            binding.headerBinding.headerSubtitle.setVisibility(View.GONE);

            if (fromHome) {
                binding.headerBinding.headerTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.infoIcon, 0, 0, 0);
            } else binding.headerBinding.headerTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.alertIcon, 0, 0, 0);


            binding.amountText.setVisibility(View.VISIBLE);
            binding.amountText.setText(StringResIds.appointmentActionLabel);
            binding.headerBinding.headerButton.setOnClickListener(v -> onFollowUpClick(info, followUp, v));

            binding.headerBinding.headerButton.setText(StringResIds.bookFollowUp);


        } else if (AppUtils.isRescheduleEligible(info, isCanceledAppointment) == true) {
            // Title precedence is closed by patient, then auto canceled, then canceled; the
            // subtitle has only two choices, so for example closedByPatient false and
            // canceledByAuto true gives the auto-canceled title with the plain canceled subtitle.
            boolean boolClosedByPatient = AppUtils.isClosedByPatient(info);
            boolean boolCanceledByAuto = AppUtils.isCanceledByAuto(info);

            binding.headerBinding.getRoot().setVisibility(View.VISIBLE);
            binding.headerBinding.headerTitle.setText(boolClosedByPatient ? StringResIds.closedByPatientTitle : boolCanceledByAuto ? StringResIds.autoCanceledTitle : StringResIds.canceledTitle);
            binding.headerBinding.headerSubtitle.setText(boolClosedByPatient ? StringResIds.closedByPatientSubtitle : StringResIds.canceledSubtitle);
            binding.headerBinding.headerTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.infoIcon, 0, 0, 0);

            binding.amountText.setVisibility(View.VISIBLE);
            binding.amountText.setText(StringResIds.appointmentActionLabel);

            binding.headerBinding.headerButton.setText(StringResIds.rebookAppointment);

            binding.headerBinding.headerButton.setOnClickListener(v -> onRebookClick(info, followUp, v));

        }
    }

    /**
     * These on*Click adapters forward lambda clicks to the helpers; only the preview and details
     * paths use the clicked View, to take its context.
     */
    private void onPreviewReportClick(ScheduledAppointmentInfo appointment, View v) {
        openPreviewReport(v, appointment);
    }

    private void onViewDetailsClick(ScheduledAppointmentInfo appointment, View v) {
        openViewDetails(v, appointment);
    }

    private void onRetryPaymentClick(ScheduledAppointmentInfo appointment, View v) {

        openRetryPayment(appointment);
    }

    private void onFollowUpClick(ScheduledAppointmentInfo appointment, ScheduledAppointmentInfo followUp, View v) {
        startFollowUp(appointment, followUp);
    }


    private void onRebookClick(ScheduledAppointmentInfo appointment, ScheduledAppointmentInfo followUp, View v) {
        startRebook(appointment, followUp);
    }

    /**
     * The preview screen receives only the appointment id and is started from the clicked view's
     * context.
     */
    private void openPreviewReport(View v, ScheduledAppointmentInfo appointmentInfo) {
        Intent intent = new Intent(v.getContext(), PreviewDownloadReportActivity.class);
        intent.putExtra("arg_appointment_id", appointmentInfo.getAppointmentId());
        v.getContext().startActivity(intent);
    }

    /**
     * Booking is opened in follow-up mode and linked to the previous appointment through the
     * physician's team and member ids and the earlier appointment's id and type.
     */
    private void openBookFollowUp(ScheduledAppointmentInfo appointmentInfo) {
        Intent i = new Intent(getContext(), TKBookAppointmentActivity.class);
        i.putExtra("select_from", "tk_tab");
        i.putExtra("arg_clinician_team_identifier", appointmentInfo.getPhysician().getTeamId());
        i.putExtra("arg_clinician_member_identifier", appointmentInfo.getPhysician().getMemberId());
        i.putExtra("arg_is_follow_up_appointment", true);
        i.putExtra("arg_previous_appointment_id", appointmentInfo.getAppointmentId());
        i.putExtra("arg_previous_appointment_type", appointmentInfo.getAppointmentTypeId());
        getContext().startActivity(i);
    }

    /**
     * The retry screen gets the appointment twice: inside the navigation info flagged for retry,
     * and directly as the scheduled appointment extra.
     */
    private void openRetryPayment(ScheduledAppointmentInfo appointmentInfo) {
        WelnoNiaNavigationInfo navigationInfo = new WelnoNiaNavigationInfo();
        navigationInfo.setRetryPayment(true);
        navigationInfo.setCurrentAppointment(appointmentInfo);
        Intent intent = new Intent(getContext(), RetryPaymentActivity.class);
        intent.putExtra("arg_navigation_parameters", navigationInfo);
        intent.putExtra("arg_scheduled_appointment", appointmentInfo);
        getContext().startActivity(intent);
    }

    private void openReschedule(ScheduledAppointmentInfo appointmentInfo) {
        WelnoNiaNavigationInfo navigationInfo = new WelnoNiaNavigationInfo();
        navigationInfo.setRescheduleFromScheduled(false);
        navigationInfo.setRescheduleFromCanceled(true);
        navigationInfo.setFromViewDetailsScreen(true);
        navigationInfo.setFromKardiaHome(true);
        navigationInfo.setCurrentAppointment(appointmentInfo);
        // Intake reasons are copied into the shared appointment state only when the appointment
        // has any; otherwise this call is skipped.
        if (appointmentInfo.getReasonForVisit() != null)
            WelnoNiaAppointment.setIntakeReasonList(appointmentInfo.getReasonForVisit());
        Intent intent = new Intent(getContext(), TKRescheduleAppointmentActivity.class);
        intent.putExtra("arg_is_reschedule", true);
        intent.putExtra("arg_is_reschedule_from_canceled", true);
        // The same id is sent both as the appointment id and as the previous appointment id.
        intent.putExtra("arg_appointment_id", appointmentInfo.getAppointmentId());
        intent.putExtra("arg_previous_appointment_id", appointmentInfo.getAppointmentId());
        intent.putExtra("arg_scheduled_appointment", appointmentInfo);
        intent.putExtra("arg_consultation_start_time", appointmentInfo.getScheduledStartTime());
        intent.putExtra("arg_is_in_edit_mode", true);
        intent.putExtra("arg_bp_other_flow", true);
        intent.putExtra("arg_navigation_parameters", navigationInfo);
        // The phone extra is added only when the manager holds a number, and it is sent without
        // its country prefix.
        String phone = AppointmentManager.getInstance().getPhone();
        if (phone != null)
            intent.putExtra("arg_profile_phone_number", AppUtils.stripCountryPrefix(phone));

        // Edit state is set up and the availability slot cleared before startActivity, so both are
        // in place before the next screen is created.
        WelnoNiaAppointment.beginEditAppointment(appointmentInfo);
        WelnoNiaAppointment.setClinicianAvailabilitySlotInfo(null);
        getContext().startActivity(intent);

    }

    private void showFeedbackDialog() {
        showErrorDialog(host, "feedback", getContext().getString(StringResIds.feedbackErrorText), getContext().getString(StringResIds.feedbackErrorSubtitle), getContext().getString(StringResIds.feedbackButton));
    }

    /**
     * Checks run in order: any active appointment shows the feedback dialog; an existing follow-up
     * opens the payment-failed dialog for that follow-up, flagged as a follow-up retry; a limited
     * session with remaining count of zero or less shows a toast; only otherwise is booking
     * opened.
     */
    private void startFollowUp(ScheduledAppointmentInfo appointment, ScheduledAppointmentInfo followUp) {
        if (!AppointmentManager.getInstance().getActiveAppointments().isEmpty()) {
            showFeedbackDialog();
        } else if (followUp != null) {
            WelnoNiaNavigationInfo navigationInfo = new WelnoNiaNavigationInfo();
            navigationInfo.setRetryPayment(true);
            navigationInfo.setFollowUp(true);
            navigationInfo.setFromCardBooking(true);
            navigationInfo.setCurrentAppointment(appointment);
            AppUtils.showPaymentFailedDialog(host.getHostFragmentManager(), followUp, navigationInfo, null);
        } else if (AppointmentManager.getInstance().getSession().isLimited() && AppointmentManager.getInstance().getSession().getRemainingCount() <= 0) {
            Toast.makeText(context, StringResIds.bookingUnavailable, Toast.LENGTH_SHORT).show();
        } else {
            openBookFollowUp(appointment);
        }
    }

    private void openAboutDialog(View view) {
        FragmentManager fragmentManager;
        // Returns without showing anything when the host has no fragment manager.
        if ((fragmentManager = host.getHostFragmentManager()) == null) {
            return;
        }
        CloseDialogFragment alertDialog = new CloseDialogFragment();
        alertDialog.show(fragmentManager, "about_dialog_fragment");
    }

    /**
     * Same order as startFollowUp, but the follow-up dialog is flagged as a rebook. Before the
     * quota check, a missing exact-alarm permission shows a choice dialog and stops there, so
     * rescheduling opens only when alarms can be scheduled and the session has bookings left.
     */
    private void startRebook(ScheduledAppointmentInfo appointment, ScheduledAppointmentInfo followUp) {
        if (!AppointmentManager.getInstance().getActiveAppointments().isEmpty()) {
            showFeedbackDialog();
        } else if (followUp != null) {
            WelnoNiaNavigationInfo navigationInfo = new WelnoNiaNavigationInfo();
            navigationInfo.setRetryPayment(true);
            navigationInfo.setFromRebook(true);
            navigationInfo.setFromCardBooking(true);
            navigationInfo.setCurrentAppointment(appointment);
            AppUtils.showPaymentFailedDialog(host.getHostFragmentManager(), followUp, navigationInfo, null);
        } else {
            if (!AppUtils.canScheduleExactAlarms(getContext())) {
                ChoiceDialogFragment cdf = new ChoiceDialogFragment();
                cdf.show(host.getHostFragmentManager(), "alarm permission dialog");


            } else if (AppointmentManager.getInstance().getSession().isLimited() && AppointmentManager.getInstance().getSession().getRemainingCount() <= 0) {
                Toast.makeText(context, StringResIds.bookingUnavailable, Toast.LENGTH_SHORT).show();
            } else {
                openReschedule(appointment);
            }
        }

    }

    /**
     * The details screen receives the same id under two keys, as the appointment and as the
     * current appointment.
     */
    private void openViewDetails(View v, ScheduledAppointmentInfo appointmentInfo) {
        Intent intent;

        intent = new Intent(v.getContext(), TKViewAppointmentDetailsActivity.class);
        intent.putExtra("arg_appointment_id", appointmentInfo.getAppointmentId());
        intent.putExtra("arg_current_appointment_id", appointmentInfo.getAppointmentId());
        v.getContext().startActivity(intent);
    }

    /**
     * Uses the host passed as an argument rather than the field, and returns without a dialog when
     * that host has no fragment manager.
     */
    public void showErrorDialog(AppointmentListAdapter.AppointmentHost host, String errorName, String errorText, String errorSubTitle, String buttonText) {
        Logger2.d("show error dialog");

        androidx.fragment.app.FragmentManager fragmentManager;
        if ((fragmentManager = host.getHostFragmentManager()) == null) {
            return;
        }

        InfoDialogFragment alertDialog = InfoDialogFragment.newInstance(errorName, errorText, errorSubTitle, buttonText);
        alertDialog.show(fragmentManager, "ERROR_DIALOG_TAB");

    }


}
