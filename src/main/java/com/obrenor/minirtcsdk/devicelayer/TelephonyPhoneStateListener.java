package com.obrenor.minirtcsdk.devicelayer;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import logging.DebugLogger;

// if the phone rings or the call state has changed - listen and update the call state, which are then reported to the listener

public class TelephonyPhoneStateListener extends PhoneStateListener {

    /**
     * Stays CALL_STATE_IDLE until the first callback arrives.
     */
    private int state = TelephonyManager.CALL_STATE_IDLE;
    public int getState()
    {
        return state;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        DebugLogger.log("TelephonyPhoneStateListener", "state:"+state);
        this.state = state;
    }
}
