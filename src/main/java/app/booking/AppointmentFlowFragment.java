/*
 * Caches the flow flags and the appointment id from the launching intent, and gives the base step
 * class its title and total step count. onViewCreated reads the flags and resets the two step
 * counters to 7 and 8. getTotalSteps then picks one of these counters. setStepOffset changes the
 * counter for the current flow kind and redraws progress through the base class's updateProgress,
 * which in turn calls getTotalSteps.
 */
package app.booking;

import app.attrs.StringResIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

public  abstract class AppointmentFlowFragment extends BookingStepFragment {
    private boolean followUp;
    private boolean instantAnalysis;
    private boolean bpOtherFlow;
    private int flowStepCount;
    private int defaultStepCount;
    private String appointmentId;

    protected boolean isBpOtherFlow() {
        return bpOtherFlow;
    }

    // Update the fragment's step counter.
    public void refreshProgress() {
        // updateProgress reads getTotalSteps and the subclass's getCurrentStep. The views must
        // already be bound, so this is only valid after onViewCreated.
        updateProgress();
    }


    /**
     * Only the counter for the current flow kind changes: offset 1 gives 8 for instant analysis
     * and BP-other, and 9 otherwise. A call made before onViewCreated is overwritten by the reset there.
     */
    public void setStepOffset(int offset) {
        if (instantAnalysis || bpOtherFlow) {
            flowStepCount = offset + 7;
        } else {

            defaultStepCount = offset + 8;
        }
        updateProgress();
    }

    @Override
    public int getTotalSteps() {
        // Edit mode uses flowStepCount for every flow kind. With the reset value 7 it returns 5
        // for BP-other and 6 otherwise. The base updateProgress uses its own count in edit mode,
        // so these edit-mode values reach only other callers.
        boolean bpOtherFrom = requireActivity().getIntent().getBooleanExtra("arg_bp_other_flow", false);
        if (isInEditMode()) {
            if (bpOtherFrom) {
                return flowStepCount - 2;
            } else {
                return flowStepCount - 1;
            }
        } else if (instantAnalysis || bpOtherFrom) {
            return flowStepCount;
        } else {
            return defaultStepCount;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        followUp = requireActivity().getIntent().getBooleanExtra("arg_is_follow_up_appointment", false);
        instantAnalysis = requireActivity().getIntent().getBooleanExtra("arg_is_instant_analysis_booking", false);
        bpOtherFlow = requireActivity().getIntent().getBooleanExtra("arg_bp_other_flow", false);
        appointmentId = requireActivity().getIntent().getStringExtra("arg_appointment_id");

        flowStepCount = 7;
        defaultStepCount = 8;
    }

    @Override
    public @StringRes int getTitleRes() {
        if (!isFromReviewScreen()) {
            // Follow-up outranks reschedule when choosing the title. When the step is opened from
            // the review screen, the follow-up title is never chosen.
            return followUp ? StringResIds.followUpTitle : isReschedule() ? StringResIds.rescheduleTitle : StringResIds.bookingTitle;
        } else {
            return isReschedule() ? StringResIds.rescheduleTitle : StringResIds.bookingTitle;
        }
    }

    protected String getAppointmentId() {
        return appointmentId;
    }

    protected boolean isFollowUp() {
        return followUp;
    }
    protected boolean isInstantAnalysis() {
        return instantAnalysis;
    }
}
