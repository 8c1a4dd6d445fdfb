package com.evdabex.telekardia;

import com.evdabex.aliveecg.R;

/**
 * Waits for the clinician to start the consultation of one appointment.
 */
public class TKWaitingRoomActivity extends TKNavHostActivity {

    @Override
    protected int getGraphId() {
        return R.xml.tk_waiting_room_graph;
    }
}
