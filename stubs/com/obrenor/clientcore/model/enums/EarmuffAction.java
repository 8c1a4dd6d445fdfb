// Stand-in for the messaging client SDK (not served): the earmuff events; the value is the event name.
package com.obrenor.clientcore.model.enums;

public enum EarmuffAction {
    ON("audio:earmuff:on"), OFF("audio:earmuff:off");

    private final String value;

    EarmuffAction(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static MediaActionState toMediaActionState(String value) {
        return MediaActionState.fromEventName(value);
    }
}
