// Stand-in for the messaging client SDK (not served): whether a member's media is enabled.
package com.obrenor.clientcore.model.enums;

public enum MediaState {
    MEDIA_STATE_ENABLE, MEDIA_STATE_DISABLE, MEDIA_STATE_UNKNOWN;

    /** "true" is enabled, "false" disabled, anything else unknown. */
    public static MediaState fromString(String value) {
        if ("true".equalsIgnoreCase(value)) {
            return MEDIA_STATE_ENABLE;
        }
        return "false".equalsIgnoreCase(value) ? MEDIA_STATE_DISABLE : MEDIA_STATE_UNKNOWN;
    }
}
