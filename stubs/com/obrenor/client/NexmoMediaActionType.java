// Stand-in for the messaging client SDK (not served): the media actions handed to the app.
package com.obrenor.client;

import com.obrenor.clientcore.model.enums.MediaActionEventType;

public enum NexmoMediaActionType {
    EARMUFF, SUSPEND;

    public static NexmoMediaActionType fromValue(MediaActionEventType type) {
        return type == MediaActionEventType.EARMUFF ? EARMUFF : SUSPEND;
    }
}
