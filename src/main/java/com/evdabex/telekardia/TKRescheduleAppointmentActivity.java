package com.evdabex.telekardia;

import com.evdabex.aliveecg.R;

/**
 * Moves or rebooks an appointment: a new time slot and its review.
 */
public class TKRescheduleAppointmentActivity extends TKNavHostActivity {

    @Override
    protected int getGraphId() {
        return R.xml.tk_reschedule_appointment_graph;
    }
}
