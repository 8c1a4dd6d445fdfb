package com.evdabex.telekardia;

import com.evdabex.aliveecg.R;

/**
 * Books an appointment: location, reason, symptoms, health details, time slot, contact and payment.
 */
public class TKBookAppointmentActivity extends TKNavHostActivity {

    @Override
    protected int getGraphId() {
        return R.xml.tk_book_appointment_graph;
    }
}
