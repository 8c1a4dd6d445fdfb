/*
 * Compound view that inflates a recycler layout under a themed context and fills it with
 * appointment cards in one of two modes. In expandable mode a filtered list feeds a RecyclerView
 * adapter, and a header area shows at most two extra cards: a payment-failed appointment, then
 * either a follow-up or an eligible appointment. In non-expandable mode every appointment becomes
 * a clickable card in a plain container that opens the details activity. Both modes share a host
 * callback exposing the activity's FragmentManager and a payment-failed lookup.
 */
package com.evdabex.telekardia.customui;

import app.attrs.OtherResIds;

import app.views.AppointmentCardView;

import app.ui.binding.RecyclerLayoutBinding;

import app.booking.adapter.AppointmentListAdapter;

import app.booking.dialog.ChoiceDialogFragment;

import logging.Logger2;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.evdabex.telekardia.TKViewAppointmentDetailsActivity;
import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.utils.AppUtils;

import java.util.List;

public class TKHomeScreenAllCardsView extends LinearLayout {
    private final RecyclerLayoutBinding binding;

    public TKHomeScreenAllCardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Cloning the inflater onto a ContextThemeWrapper applies cardsTheme to the inflated views
        // without changing the host's theme.
        Context wrapTv = new ContextThemeWrapper(context, OtherResIds.cardsTheme);


        LayoutInflater localInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).cloneInContext(wrapTv);
        binding = RecyclerLayoutBinding.inflate(localInflater, this, true);
    }
    /**
     * Only non-expandable cards get a click listener here; expandable cards get none.
     */
    private void addCardView(LinearLayout parent, ScheduledAppointmentInfo appointment, AppointmentListAdapter.AppointmentHost host, boolean setPadding, boolean isExpandable) {
        AppointmentCardView card = new AppointmentCardView(getContext(), appointment, setPadding, isExpandable, host);
        if (!isExpandable) {
            card.setOnClickListener(view -> onCardClick(appointment, view));
        }
        parent.addView(card);
    }
    /**
     * getExistingFollowUp searches AppointmentManager's cached list, which can differ from the
     * list this view is showing.
     */
    private AppointmentListAdapter.AppointmentHost createCallbacks(List<ScheduledAppointmentInfo> appointments) {
        return new AppointmentListAdapter.AppointmentHost() {

            @Override
            public ScheduledAppointmentInfo getExistingFollowUp() {
                return AppUtils.findPaymentFailedAppointment(AppointmentManager.getInstance().getAppointments());
            }

            @Override
            public FragmentManager getHostFragmentManager() {
                return TKHomeScreenAllCardsView.this.getFragmentManager();
            }
        };
    }
    private void onCardClick(ScheduledAppointmentInfo appointment, View view) {
        openAppointmentDetails(view, appointment);
    }

    private void checkPhysicians(List<ScheduledAppointmentInfo> appointments) {
        for (ScheduledAppointmentInfo appointment : appointments) {
            String scheduledStartTime = appointment.getScheduledStartTime();

            AppUtils.parseIsoDateTime(scheduledStartTime);

            if(appointment.getPhysician().getFirstName() == null) continue;

            appointment.getPhysician().getFirstName();
            appointment.getPhysician().getLastName();

        }
    }
    /**
     * Returns null when the view's context is not a FragmentActivity, such as a
     * ContextThemeWrapper, because the cast then throws and is caught.
     */
    private FragmentManager getFragmentManager() {
        try {
            FragmentActivity activity = (FragmentActivity) getContext();
            return activity != null ? activity.getSupportFragmentManager() : null;

        } catch (ClassCastException ex) {
            Logger2.debug("Can't get the fragment manager with this");
            return null;
        }
    }
    /**
     * The same appointment id is sent under both extras.
     */
    private void openAppointmentDetails(View view, ScheduledAppointmentInfo appointment) {
        final Intent intent = new Intent(view.getContext(), TKViewAppointmentDetailsActivity.class);
        intent.putExtra("arg_appointment_id", appointment.getAppointmentId());
        intent.putExtra("arg_current_appointment_id", appointment.getAppointmentId());
        view.getContext().startActivity(intent);
    }

    /**
     * Clears the target container first, so repeated calls replace header or content cards rather
     * than appending.
     */
    public void populateCards(List<ScheduledAppointmentInfo> appoiments, boolean isExpandable) {
        if(isExpandable){
            boolean showHeader = true;
            // The filtered list drives the adapter and list visibility, while the header checks
            // below use the unfiltered input.
            List<ScheduledAppointmentInfo> appointments = AppUtils.filterAppointments(appoiments, isExpandable, true);
            boolean hasAppointments = !appointments.isEmpty();
            AppointmentListAdapter.AppointmentHost host = createCallbacks(appoiments);
            LinearLayoutManager layoutManager = new LinearLayoutManager(binding.recyclerView.getContext());
            binding.recyclerView.setItemAnimator(new DefaultItemAnimator());
            binding.recyclerView.setLayoutManager(layoutManager);
            AppointmentListAdapter adapter = new AppointmentListAdapter(appointments, host, isExpandable, true);
            binding.recyclerView.setAdapter(adapter);
            binding.recyclerView.setNestedScrollingEnabled(false);

            if (appointments.isEmpty()) {
                binding.recyclerView.setVisibility(GONE);
            } else {
                // When exact alarms are not allowed, the choice dialog is shown again on every
                // call with a non-empty filtered list.
                if (AppUtils.canScheduleExactAlarms(getContext())) {
                    checkPhysicians(appointments);
                }else{
                    ChoiceDialogFragment fragment = new ChoiceDialogFragment();
                    fragment.show(host.getHostFragmentManager(), "alarm permission dialog");
                }
                binding.recyclerView.setVisibility(VISIBLE);
            }


            binding.headerLayout.removeAllViews();
            // A payment-failed card counts as content, so the later empty-text decision treats the
            // view as having appointments even if the filtered list is empty.
            if (AppUtils.hasPaymentFailedAppointment(appoiments)) {
                binding.headerLayout.setVisibility(VISIBLE);
                addCardView(binding.headerLayout, AppUtils.findPaymentFailedAppointment(appoiments), host, false, true);
                hasAppointments = true;
            }

            // A follow-up card takes priority; the eligible appointment is shown only when no
            // follow-up exists.
            if (AppUtils.hasFollowUpAppointment(appoiments)) {
                binding.headerLayout.setVisibility(VISIBLE);
                addCardView(binding.headerLayout, AppUtils.findFollowUpAppointment(appoiments), host, false, true);
            } else if (AppUtils.hasEligibleAppointment(appoiments, true)) {
                binding.headerLayout.setVisibility(VISIBLE);
                addCardView(binding.headerLayout, AppUtils.findEligibleAppointment(appoiments, true), host, false, true);

            } else {
                // showHeader stays true whenever a follow-up or eligible card was added. Example:
                // empty filtered list, no payment-failed, follow-up or eligible appointment gives
                // false, hiding emptyText; a non-empty filtered list with no header cards gives
                // true, showing it.
                showHeader = hasAppointments;
            }

            if (showHeader) {
                binding.emptyText.setVisibility(View.VISIBLE);
            } else {
                binding.emptyText.setVisibility(GONE);

            }
        }else{
            // Non-expandable mode builds one card per appointment, in input order, with padding
            // and a click listener.
            binding.contentLayout.removeAllViews();
            AppointmentListAdapter.AppointmentHost host = createCallbacks(appoiments);
            for (ScheduledAppointmentInfo appointment : appoiments) {
                addCardView(binding.contentLayout, appointment, host, true, false);
            }

        }

    }
}
