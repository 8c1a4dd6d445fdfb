/*
 * Shows the screen after feedback is sent, where both the close icon and the done button end the
 * hosting activity. Unless that activity was opened from a push notification, it first opens the
 * appointment details for the id found in the activity's intent.
 */
package com.evdabex.telekardia.ui.confirmation;

import app.attrs.StringIds2;
import app.attrs.ViewIds;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.evdabex.telekardia.TKViewAppointmentDetailsActivity;

public class FeedbackCompletedFragment extends Fragment {

    /**
     * Read from the activity's intent in onCreateView; false when that extra is absent, so the
     * details screen opens.
     */
    private boolean isFromPushNotification;
    private String appointmentId;

    private void setupCloseListener(View view) {
        ImageView closeButton = view.findViewById(ViewIds.close_icon);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithDetails(view);
            }
        });
    }

    /**
     * The same appointment id goes under both extras. The activity finishes in either case; the
     * only difference is whether details open first.
     */
    private void finishWithDetails(View view) {
        if (!isFromPushNotification) {
            Intent intent = new Intent(requireContext(), TKViewAppointmentDetailsActivity.class);
            intent.putExtra("arg_appointment_id", appointmentId);
            intent.putExtra("arg_current_appointment_id", appointmentId);
            startActivity(intent);
        }
        requireActivity().finish();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(StringIds2.fragment_feedback_completed, container, false);
        Button closeButton = view.findViewById(ViewIds.done_button);
        setupCloseListener(view);
        isFromPushNotification = requireActivity().getIntent()
                .getBooleanExtra("arg_from_push_notification", false);
        // Can be null when the extra is absent, and is passed on unchanged.
        appointmentId = requireActivity().getIntent().getStringExtra("arg_appointment_id");

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithDetails(view);
            }
        });

        return view;
    }

}
