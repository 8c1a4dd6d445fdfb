// Stand-in for the messaging client SDK (not served): whether a media action is on, as handed to the app.
package com.obrenor.client;

import com.obrenor.clientcore.model.enums.MediaActionState;

public enum NexmoMediaActionState {
    ON, OFF;

    public static NexmoMediaActionState fromValue(MediaActionState state) {
        return state == MediaActionState.ON ? ON : OFF;
    }
}
