// Stand-in for the messaging client SDK (not served): the mute (suspend) events; the value is the event name.
package com.obrenor.clientcore.model.enums;

public enum SuspendAction {
    ON("audio:mute:on"), OFF("audio:mute:off");

    private final String value;

    SuspendAction(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static MediaActionState toMediaActionState(String value) {
        return MediaActionState.fromEventName(value);
    }
}
