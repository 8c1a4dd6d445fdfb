package com.evdabex.telekardia;

import com.evdabex.aliveecg.R;

/**
 * Shows one appointment with its intake, notes, report and the actions on it.
 */
public class TKViewAppointmentDetailsActivity extends TKNavHostActivity {

    @Override
    protected int getGraphId() {
        return R.xml.tk_view_appointment_details_graph;
    }
}
