// Stand-in for the messaging client SDK (not served): whether media got enabled or disabled, as handed to the app.
package com.obrenor.client;

import com.obrenor.clientcore.model.enums.MediaState;

public enum NexmoMediaState {
    ENABLE, DISABLE, UNKNOWN;

    public static NexmoMediaState fromValue(MediaState state) {
        if (state == MediaState.MEDIA_STATE_ENABLE) {
            return ENABLE;
        }
        return state == MediaState.MEDIA_STATE_DISABLE ? DISABLE : UNKNOWN;
    }
}
