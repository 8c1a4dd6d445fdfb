// Stand-in for the messaging client SDK (not served): the state of a message; the value is the suffix of its event name.
package com.obrenor.clientcore.model.enums;

public enum MessageState {
    CREATED(""), DELIVERED(":delivered"), SEEN(":seen"), DELETED(":delete"), UNKNOWN("");

    private final String value;

    MessageState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
