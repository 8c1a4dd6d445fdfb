package com.evdabex.api;

import org.joda.time.DateTime;

import java.util.List;

/**
 * What one API key allows: the devices it enables and when it expires. A null expirationDate
 * never expires.
 */
public class KardiaKitConfiguration {
    /**
     * The algorithm version of the newest configuration; BaseEvdabexApi picks the AI runner by it.
     */
    public static String kitConfiguration;

    public final List<EvdaBexDevice> enabledDevices;

    public final DateTime expirationDate;

    public KardiaKitConfiguration(List<EvdaBexDevice> enabledDevices, DateTime expirationDate, String algVersion) {
        this.enabledDevices = enabledDevices;
        this.expirationDate = expirationDate;
        kitConfiguration = algVersion;
    }

    @Override
    public String toString() {
        return "KardiaKitConfiguration{enabledDevices=" + enabledDevices + ", expirationDate=" + expirationDate + "}";
    }
}
