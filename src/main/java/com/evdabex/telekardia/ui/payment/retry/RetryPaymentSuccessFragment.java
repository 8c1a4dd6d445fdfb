/*
 * Confirms a successful retried payment by showing the appointment cost and channel, then sends
 * the user on when they press a button. Views are bound in onViewCreated, which runs before
 * onActivityCreated, so the text views exist when onActivityCreated reads the intent extras and
 * fills them. Both buttons first reload appointments behind a progress message. When that
 * finishes, the close button ends the activity, and the appointment button opens the next screen
 * that the navigation flags point to.
 */
package com.evdabex.telekardia.ui.payment.retry;

import app.attrs.BaseDialogActivity;
import app.attrs.StringIds2;
import app.attrs.StringResIds;
import app.attrs.ToggleListener;
import app.attrs.ViewIds;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.TKBookAppointmentActivity;
import com.evdabex.telekardia.TKRescheduleAppointmentActivity;
import com.evdabex.telekardia.TKViewAppointmentDetailsActivity;
import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.models.network.WelnoNiaNavigationInfo;
import com.evdabex.telekardia.utils.AppUtils;

public class RetryPaymentSuccessFragment extends Fragment implements View.OnClickListener {

    /**
     * Comes from the arg_scheduled_appointment extra and is used only for the cost and channel
     * display.
     */
    private ScheduledAppointmentInfo appointment;
    private RetryPaymentSuccessViewModel viewModel;

    private WelnoNiaNavigationInfo navigationInfo;
    private TextView costText;
    private TextView channelText;

    /**
     * The fragment itself is the click listener for both buttons; handleButtonClick tells them
     * apart by view id.
     */
    private void bindViews(View view) {

        Button appointmentButton = view.findViewById(ViewIds.appointmentButton);
        ImageView cancelButton = view.findViewById(ViewIds.closeButton);

        appointmentButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        costText = view.findViewById(ViewIds.costText);
        channelText = view.findViewById(ViewIds.channelText);
    }

    /**
     * Reads from the hosting activity's intent, not the fragment arguments; a missing extra leaves
     * the field null.
     */
    private void readIntentExtras() {
        Intent bundle = getActivity().getIntent();
        this.navigationInfo = (WelnoNiaNavigationInfo) bundle.getSerializableExtra("arg_navigation_parameters");
        this.appointment = (ScheduledAppointmentInfo) bundle.getSerializableExtra("arg_scheduled_appointment");
    }

    /**
     * Starts booking a follow-up with the same clinician team and member, linked to the current
     * appointment as the previous one.
     */
    private void navigateToFollowUp() {
        ScheduledAppointmentInfo appt = navigationInfo.getCurrentAppointment();
        Intent intent = new Intent(getActivity(), TKBookAppointmentActivity.class);
        intent.putExtra("select_from", "tk_tab");
        intent.putExtra("arg_clinician_team_identifier", appt.getPhysician().getTeamId());
        intent.putExtra("arg_clinician_member_identifier", appt.getPhysician().getMemberId());
        intent.putExtra("arg_is_follow_up_appointment", true);
        intent.putExtra("arg_previous_appointment_id", appt.getAppointmentId());
        startActivity(intent);
    }

    private void navigateToBook() {
        Intent intent = new Intent(getActivity(), TKBookAppointmentActivity.class);
        // The select_from value depends on whether the flow began from instant analysis.
        if (navigationInfo.isFromInstantAnalysis()) {
            intent.putExtra("select_from", "instant_analysis");
        } else {
            intent.putExtra("select_from", "tk_tab");
        }
        startActivity(intent);
    }

    /**
     * Clears the retry flag, then the first matching flag picks the next screen. When the retry
     * came from the payment screen, only that flag is cleared and nothing new starts. The activity
     * is finished in every case.
     */
    private void finishRetryFlow() {
        navigationInfo.setRetryPayment(false);
        if (navigationInfo.isRetryPaymentFromPaymentScreen()) {
            navigationInfo.setRetryPaymentFromPaymentScreen(false);
        } else if (navigationInfo.isFollowUp()) {
            //navigate to book screen in follow up mode
            navigateToFollowUp();
        } else if (navigationInfo.isBookAppointment()) {
            navigateToBook();
        } else if (navigationInfo.isRescheduleFromCanceled()) {
            openAppointmentDetails();
        } else if (navigationInfo.isFromRebook()) {
            openRescheduleScreen(navigationInfo.getCurrentAppointment());
        }
        //close this retry activity
        requireActivity().finish();
    }

    /**
     * The same appointment id is sent under both extras.
     */
    private void openAppointmentDetails() {
        Intent intent = new Intent(requireContext(), TKViewAppointmentDetailsActivity.class);
        intent.putExtra("arg_appointment_id", navigationInfo.getCurrentAppointment().getAppointmentId());
        intent.putExtra("arg_current_appointment_id", navigationInfo.getCurrentAppointment().getAppointmentId());
        requireContext().startActivity(intent);
    }

    private void showAppointmentInfo() {
        // The cost gets a "$" prefix but no number formatting; the channel text always uses "10"
        // minutes followed by the channel type name.
        String cost = "$" + appointment.getAppointmentCost();
        int channelTypeId = appointment.getAppointmentChannelTypeId();
        costText.setText(cost);
        AppUtils.CommunicationType.fromId(channelTypeId);
        String minutes = "10";
        String desc = minutes + " mins - " + appointment.getAppointmentChannelType();
        channelText.setText(desc);
    }

    /**
     * The parameter hides the appointment field. A new navigation info flagged as a reschedule
     * from a canceled appointment is built for the next activity, and beginEditAppointment is
     * called before that activity starts.
     */
    private void openRescheduleScreen(ScheduledAppointmentInfo appointment) {

        WelnoNiaNavigationInfo navigationInfo = new WelnoNiaNavigationInfo();

        navigationInfo.setRescheduleFromScheduled(false);
        navigationInfo.setRescheduleFromCanceled(true);
        navigationInfo.setFromViewDetailsScreen(true);
        navigationInfo.setFromKardiaHome(true);

        navigationInfo.setCurrentAppointment(appointment);

        Intent intent = new Intent(getContext(), TKRescheduleAppointmentActivity.class);
        intent.putExtra("arg_is_reschedule", true);
        intent.putExtra("arg_is_reschedule_from_canceled", true);
        intent.putExtra("arg_appointment_id", appointment.getAppointmentId());
        intent.putExtra("arg_previous_appointment_id", appointment.getAppointmentId());
        intent.putExtra("arg_scheduled_appointment", appointment);
        intent.putExtra("arg_consultation_start_time", appointment.getScheduledStartTime());
        intent.putExtra("arg_is_in_edit_mode", true);
        intent.putExtra("arg_navigation_parameters", navigationInfo);

        String phone = AppointmentManager.getInstance().getPhone();
        if (phone != null) {
            intent.putExtra("arg_profile_phone_number", AppUtils.stripCountryPrefix(phone));
        }

        WelnoNiaAppointment.beginEditAppointment(appointment);

        getContext().startActivity(intent);

    }

    /**
     * The progress message stays up until loadAppointments calls back; the toggle value it reports
     * is ignored.
     */
    private void handleButtonClick(final View view) {

        ((BaseDialogActivity) requireActivity()).showProgressMessage(getString(StringResIds.loadingMessage));
        AppointmentManager.getInstance().loadAppointments(new ToggleListener() {
            @Override
            public void onToggled(boolean toggle) {
                // A fragment turned or left meanwhile has no activity left to close or start from.
                if (!isAdded()) {
                    return;
                }

                ((BaseDialogActivity) requireActivity()).dismissProgressDialog();

                // The close button opens the appointment details first if the user came from that
                // screen, then finishes the activity.
                if (view.getId() == ViewIds.closeButton) {
                    //close button is clicked
                    if (navigationInfo.isFromViewDetailsScreen()) {
                        openAppointmentDetails();
                    }

                    requireActivity().finish();

                } else if (view.getId() == ViewIds.appointmentButton) {
                    finishRetryFlow();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so each fragment instance gets its own ViewModel.
        viewModel = new ViewModelProvider(this).get(RetryPaymentSuccessViewModel.class);

        readIntentExtras();
        showAppointmentInfo();
    }

    @Override
    public void onClick(View v) {

        handleButtonClick(v);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(StringIds2.fragmentRetryPaymentSuccess, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }
}
