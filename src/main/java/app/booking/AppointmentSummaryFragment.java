/*
 * Caches the appointment id from the launching intent once the view exists. Reports a fixed title
 * and a fixed step total to the base class's progress code.
 */
package app.booking;

import app.attrs.StringResIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * Summary step of the appointment booking flow.
 */
public abstract class AppointmentSummaryFragment extends BookingStepFragment {
    private String appointmentId;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        updateProgress();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // appointmentId stays null when the intent carries no such extra.
        appointmentId = getActivity().getIntent().getStringExtra("arg_appointment_id");
    }


    protected String getAppointmentId() {
        return appointmentId;
    }

    /**
     * @return the title resource ID for this step in the booking flow.
     */
    @Override
    public @StringRes int getTitleRes() {
        return StringResIds.summaryTitle;
    }


    @Override
    public int getTotalSteps() {
        // Outside edit mode the footer shows this total minus 2, which is 4. The progress bar
        // divides by 6, so step 3 fills it to 50.
        return 6;
    }


}
