// Stand-in for the messaging client SDK (not served): the order of a page of events; the value is the server's query value.
package com.obrenor.client;

public enum NexmoPageOrder {
    NexmoMPageOrderAsc("asc"), NexmoMPageOrderDesc("desc");

    private final String value;

    NexmoPageOrder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The order with this server value; null for none. */
    public static NexmoPageOrder fromValue(String value) {
        for (NexmoPageOrder o : values()) {
            if (o.value.equalsIgnoreCase(value)) {
                return o;
            }
        }
        return null;
    }
}
