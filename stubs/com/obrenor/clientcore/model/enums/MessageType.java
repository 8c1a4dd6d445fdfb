// Stand-in for the messaging client SDK (not served): the kind of a message; the value is the first part of its event name.
package com.obrenor.clientcore.model.enums;

public enum MessageType {
    TEXT("text"), IMAGE("image"), ATTACHMENT("attachment"), GENERAL("event"), UNKNOWN("");

    private final String value;

    MessageType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
