// Stand-in for the messaging client SDK (not served): the media of a media event, as handed to the app.
package com.obrenor.client;

import com.obrenor.clientcore.model.enums.MediaType;

public enum NexmoMediaType {
    AUDIO, VIDEO, NONE;

    public static NexmoMediaType fromValue(MediaType type) {
        return type == null ? NONE : valueOf(type.name());
    }
}
