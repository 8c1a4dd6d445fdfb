/*
 * Builds display strings for blood-pressure devices, taking the text from the app context's string
 * resources. The model label maps the local name "BP300" to its own string and any other non-null
 * name to a default string. A null name gives an empty string. A user label needs a device ID
 * number. That number is either parsed from a full local name by
 * IxdadexDeviceManager.parseGroupIds or read from a plain decimal string. Users 1 and 2 are then
 * shown as digits, except on device 279, where they are shown as A and B.
 */
package com.evdabex.aliveecg.bluetooth;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry;

import logging.Logger2;

public class IxdadexDeviceLabels {
    public static String getModelLabel(String localName) {
        if (localName == null) {
            return "";
        }

        switch (localName) {
            case "BP300":
                return AliveECGApp.getAppContext().getString(StringResources.ixdadexModelBp300);
            default:
                return AliveECGApp.getAppContext().getString(StringResources.ixdadexModelDefault);
        }
    }

    public static String getUserLabelForEntry(IxdadexDeviceEntry entry, int userNum) {
        // The second value of the parsed pair is the device ID number. parseGroupIds throws
        // IllegalArgumentException when the name does not fit its pattern.
        int deviceIdNumber = IxdadexDeviceManager.parseGroupIds(entry.getLocalName()).second;
        String userLabel = getUserLabel(deviceIdNumber, userNum);
        return userLabel;
    }

    public static String getUserLabelForLocalName(String localName, int userNum) {
        // Here the whole string must be a decimal number, so a full local name containing letters
        // or underscores throws NumberFormatException.
        int deviceIdNumber = Integer.parseInt(localName);

        return getUserLabel(deviceIdNumber, userNum);
    }

    /**
     * Return a label which indicates a specific profile by name
     */
    private static String getUserLabel(int deviceIdNumber, int userNum) {

        // Only user numbers 1 and 2 produce a label. Any other value is logged as an error and
        // returns an empty string.
        if (userNum == 1) {
            String user = isEligibleUserNumber(deviceIdNumber) ? "1" : "A";
            return AliveECGApp.getAppContext().getString(StringResources.ixdadexUserLabel, user);
        } else if (userNum == 2) {
            String user = isEligibleUserNumber(deviceIdNumber) ? "2" : "B";
            return AliveECGApp.getAppContext().getString(StringResources.ixdadexUserLabel, user);
        }
        Logger2.error("User selection error", userNum);
        return "";
    }

    // Eligible BP devices with multiple users use (1, 2) for
    // display userNumbers, otherwise (A,B)
    private static boolean isEligibleUserNumber(int deviceIdNumber) {
        // Device 279 is the only ID shown with letters. For example, userNum 2 on device 279 gives
        // "B", and on any other ID it gives "2".
        switch (deviceIdNumber) {
            case 279:
                return false;
            default:
                return true;
        }
    }

    public static boolean isDevice337(IxdadexDeviceEntry entry) {
        int deviceIdNumber = IxdadexDeviceManager.parseGroupIds(entry.getLocalName()).second;
        return deviceIdNumber == 337;
    }
}
