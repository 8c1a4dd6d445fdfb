/*
 * Shows a reschedule review screen with the previous and new time slots from the fragment
 * arguments, and routes four click targets to rescheduling, payment or subscription, the
 * confirmation screen, or the appointment screen. The view model makes the reschedule call; this
 * fragment shows progress before it, dismisses progress when a complete event arrives and turns
 * error events into dialogs. The arguments carry lock_schedule_info, prev_appointment_id,
 * prev_time_slot and new_time_slot, and the confirm button forwards them to the next screen. The
 * host activity must be a BaseDialogActivity, since every dialog call casts to it.
 */
package com.evdabex.telekardia.ui.reschedulereview;

import app.attrs.BaseDialogActivity;
import app.R;

import app.views.DotIndicatorBuilder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.telekardia.models.network.LockedScheduleInfo;
import com.evdabex.telekardia.ui.confirmation.BookAppointmentConfirmationViewModel;
import com.google.android.material.button.MaterialButton;

import androidx.navigation.Navigation;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class AppointmentRescheduleReviewFragment extends Fragment implements View.OnClickListener {
    /**
     * Found in onCreateView and filled in onActivityCreated, so both views exist before the
     * arguments are shown.
     */
    private TextView previousTimeSlotView;
    private TextView newTimeSlotView;

    private AppointmentRescheduleReviewViewModel viewModel;
    private BookAppointmentConfirmationViewModel confirmationViewModel;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_reschedule_review, container, false);
        setupStepIndicator(root);
        setupConfirmButton(root);
        bindTimeSlotViews(root);
        return root;
    }

private void setupConfirmButton(View root) {
        MaterialButton confirm = root.findViewById(R.id.confirm);
        Button reschedule = root.findViewById(R.id.btnReschedule);
        Button btnNoThanks = root.findViewById(R.id.btnNoThanks);
    confirm.setText("Confirm");
    confirm.setIcon(null);
    // The dots are still built below, but their container stays hidden.
    RelativeLayout dotContainer = root.findViewById(R.id.indicatorDots);
    dotContainer.setVisibility(View.GONE);
    reschedule.setOnClickListener(this);
    confirm.setOnClickListener(this);
    btnNoThanks.setOnClickListener(this);
    DotIndicatorBuilder indicator = new DotIndicatorBuilder(getActivity(), dotContainer, 2, 2);
    indicator.addDots();
}

    private void setupStepIndicator(View root) {
        ImageView close = root.findViewById(R.id.close_button_reschedule);
        close.setOnClickListener(this);
        TextView substep = root.findViewById(R.id.substep);
        substep.setVisibility(View.GONE);
        substep.setText("Step 2 of 2");
    }
    private void bindTimeSlotViews(View root) {
        previousTimeSlotView = root.findViewById(R.id.previous_time_slot);
        newTimeSlotView = root.findViewById(R.id.new_time_slot);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both view models are scoped to this fragment, not to the activity.
        viewModel = new ViewModelProvider(this).get(AppointmentRescheduleReviewViewModel.class);
        confirmationViewModel = new ViewModelProvider(this).get(BookAppointmentConfirmationViewModel.class);

        // getArguments must be non-null; a missing key just leaves the view's text empty.
        String previousSlot = getArguments().getString("prev_time_slot");
        String newSlot = getArguments().getString("new_time_slot");

        previousTimeSlotView.setText(previousSlot);
        newTimeSlotView.setText(newSlot);

        // Progress is dismissed for any complete value, true or false, so a failure also closes it
        // before its error dialog shows.
        viewModel.getUpdateComplete().observe(getViewLifecycleOwner(), isComplete -> {
            ((BaseDialogActivity)requireActivity()).dismissProgressDialog();
        });
        viewModel.getRescheduleComplete().observe(getViewLifecycleOwner(), isComplete -> {
            ((BaseDialogActivity)requireActivity()).dismissProgressDialog();
        });

        viewModel.getRescheduleError().observe(getViewLifecycleOwner(), ex -> {
            showError(ex);
        });
        viewModel.getUpdateError().observe(getViewLifecycleOwner(), ex -> {
            showError(ex);
        });
    }

    /**
     * An unknown host or a socket timeout counts as offline and gets the offline dialog; every
     * other throwable gets the general error with a try-again label.
     */
    private void showError(Throwable ex) {
        if (ex instanceof UnknownHostException || ex instanceof SocketTimeoutException)
            ((BaseDialogActivity)requireActivity()).showErrorDialog("offline",
                    getString(R.string.subscription_offline_reason_title),
                    getString(R.string.subscription_offline_reason_message),
                    getString(R.string.subscription_offline_reason_button));
        else
            ((BaseDialogActivity)requireActivity()).showErrorDialog("exception", getString(R.string.err_subscription_title), getString(R.string.dialog_err_general),
                    getString(R.string.dialog_subscribe_try_again));
    }

    /**
     * Requires lock_schedule_info in the arguments. The result is observed with the view lifecycle as
     * owner, and the screen navigates up when a result arrives. The view model sets a result only
     * for a non-null response.
     */
    private void rescheduleAppointment(View v) {
        ((BaseDialogActivity)getActivity()).showProgressMessage(getString(R.string.reschedule_appointment));
        // lock_schedule_info must be present, since its lock id is read without a check.
        final LockedScheduleInfo info = (LockedScheduleInfo)getArguments().getSerializable("lock_schedule_info");
        viewModel.rescheduleWithLock(info.getLockId());

        // Removing earlier observers keeps repeated taps from stacking several navigateUp calls.
        // LiveData keeps its last value, so a result set before this observer attaches still
        // reaches it, as does one left from an earlier reschedule.
        viewModel.getRescheduleResult().removeObservers(getViewLifecycleOwner());
        viewModel.getRescheduleResult().observe(getViewLifecycleOwner(), res -> {
            Navigation.findNavController(v).navigateUp();
        });
    }

    @Override
    public void onClick(View v) {
        // Separate ifs, not else-if; each view id matches at most one of them.
        if (v.getId() == R.id.btnReschedule){
            rescheduleAppointment(v);
        }
        if (v.getId() == R.id.close_button_reschedule) {

            // The id to revert comes from the activity's intent, not from this fragment's
            // arguments.
            String appointmentIdToRevert = requireActivity().getIntent().getStringExtra("arg_appointment_id");
            Bundle args = new Bundle();
            args.putString("source", "close_booking_reschedule");
            args.putString("appointment_id", appointmentIdToRevert);
            Navigation.findNavController(v).navigate(R.id.action_view_confirmation, args);
        }
        if (v.getId() == R.id.confirm) {
            Bundle args = new Bundle();
            LockedScheduleInfo info = (LockedScheduleInfo)getArguments().getSerializable("lock_schedule_info");
            args.putSerializable("lock_schedule_info", info);

            String oldAppointmentId = getArguments().getString("prev_appointment_id");
            args.putString("prev_appointment_id", oldAppointmentId);
            // The same id is passed under two keys, so a destination reading either key gets it.
            args.putString("arg_previous_appointment_id", oldAppointmentId);

            String previousSlot = getArguments().getString("prev_time_slot");
            String newSlot = getArguments().getString("new_time_slot");

            args.putString("prev_time_slot", previousSlot);
            args.putString("new_time_slot", newSlot);
            // Subscribed users go on to payment; all others go to the subscription screen first.
            if (confirmationViewModel.isSubscribed()) {
            Navigation.findNavController(v).navigate(R.id.action_rescheduleReviewToPayment, args);
            } else {
                Navigation.findNavController(v).navigate(R.id.action_rescheduleReviewToSubscribe, args);
            }

        }
        if (v.getId() == R.id.btnNoThanks) {
            Bundle args = new Bundle();
            args.putString("source", "view");
            Navigation.findNavController(v).navigate(R.id.action_rescheduleReviewToAppointment, args);
        }
    }

}
