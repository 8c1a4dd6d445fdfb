/*
 * Builds the nested Bundle layout used to exchange settings with a device, with two kinds of
 * group. Group "0" holds device-level datapoints, and every other group is keyed by its numeric
 * category written in decimal. Each datapoint is a small Bundle of exponent, data and unit, stored
 * under the lowercase hex string of its numeric ID. buildSequenceBundle fills the device identity
 * fields and a per-group sequence number, using datapoints 1003 and 1011 and the shared
 * DeviceGroupConfig.statusCodes map. buildSettingsBundle fills the same identity fields and then
 * applies each queued command in the shared DeviceGroupConfig.pendingRequests list to the
 * datapoints already present. The alarm-ID, weekday-mask and device-category helpers are used by
 * these two public methods.
 */
package app.ixdadex.settings;

import android.os.Bundle;

import app.debuglog.DebugLog;
import core.Device;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Holds no state besides the log tag. All shared input arrives through the arguments and the
 * static collections on DeviceGroupConfig, so nothing carries over from one call to the next.
 */
public class DeviceSettingsEncoder {

    /**
     * Tag for the debug lines written while the sequence number is worked out.
     */
    private static final String TAG = DebugLog.buildTag(DeviceSettingsEncoder.class);

    /**
     * Writes four datapoints into settings for each alarm slot: hour, minute, weekday mask and
     * alarm type. Each is keyed by the hex form of the slot's ID from the alarm*Id helpers. These
     * entries are created whether or not they existed before, unlike most overrides in
     * buildSettingsBundle. A null list leaves settings untouched. The same settings object is
     * returned so the caller can reassign it.
     */
    private Bundle buildAlarmBundle(ArrayList<HashMap> alarmSettings, Bundle settings) {
        if (alarmSettings != null) {
            Bundle bundle = null;
            // idx is declared outside the loop so that, once the loop ends, it holds the number of
            // alarms written and points at the first unused slot.
            int idx = 0;
            for (idx = 0; idx < alarmSettings.size(); ++idx) {
                int hourField = alarmHourId(idx);
                int minuteField = alarmMinuteId(idx);
                int weekdaybitsField = alarmDaysId(idx);
                int alarmIdField = alarmTypeId(idx);

                // Each alarm map must carry a time map, a days map and an Integer type. A missing
                // entry fails with NullPointerException or ClassCastException, which reaches the
                // caller's catch block.
                HashMap alarm = alarmSettings.get(idx);
                HashMap alarmTime = (HashMap) alarm.get("IXDADEXDeviceAlarmSettingsTimeKey");
                HashMap weekdays = (HashMap) alarm.get("IXDADEXDeviceAlarmSettingsDaysKey");

                int weekdaybits = weekdayMask(weekdays);

                // String.valueOf keeps whatever the map holds, so an Integer 7 becomes "7" and a
                // missing hour becomes the text "null" instead of failing.
                String hour = String.valueOf(alarmTime.get("IXDADEXDeviceAlarmSettingsHourKey"));
                String minute = String.valueOf(alarmTime.get("IXDADEXDeviceAlarmSettingsMinuteKey"));
                // Only types 0, 1 and 2 pass through. Any other value, such as 5, keeps the
                // default "255", the same value written for unused slots below.
                String type = "255";
                int alarmtype = (Integer) alarm.get("IXDADEXDeviceAlarmSettingsTypeKey");
                switch (alarmtype) {
                    case 0:
                        type = String.valueOf(alarmtype);
                        break;
                    case 1:
                        type = String.valueOf(alarmtype);
                        break;
                    case 2:
                        type = String.valueOf(alarmtype);
                        break;
                    default:
                        break;
                }

                // A fresh Bundle is created for every datapoint so that each key gets its own
                // exponent/data/unit triple.
                bundle = new Bundle();
                bundle.putInt("exponent", 0);
                bundle.putString("data", hour);
                bundle.putInt("unit", 0);
                settings.putBundle(Integer.toHexString(hourField), bundle);

                bundle = new Bundle();
                bundle.putInt("exponent", 0);
                bundle.putString("data", minute);
                bundle.putInt("unit", 0);
                settings.putBundle(Integer.toHexString(minuteField), bundle);

                bundle = new Bundle();
                bundle.putInt("exponent", 0);
                // The mask is stored as decimal text. For example, Monday and Friday give 2 + 32 =
                // 34, written as "34".
                bundle.putString("data", "" + weekdaybits);
                bundle.putInt("unit", 0);
                settings.putBundle(Integer.toHexString(weekdaybitsField), bundle);

                bundle = new Bundle();
                bundle.putInt("exponent", 0);
                bundle.putString("data", type);
                bundle.putInt("unit", 0);
                settings.putBundle(Integer.toHexString(alarmIdField), bundle);
            }

            // Fill the remaining alarm slots with empty entries
            if (idx < 5) {
                // With two alarms, idx is 2, so slots 2, 3 and 4 get hour, minute and days "0" and
                // type "255". This overwrites anything those slots held in settings before.
                for (int leftItem = idx; leftItem < 5; ++leftItem) {
                    int hourField = alarmHourId(leftItem);
                    int minuteField = alarmMinuteId(leftItem);
                    int weekdaybitsField = alarmDaysId(leftItem);
                    int alarmIdField = alarmTypeId(leftItem);

                    bundle = new Bundle();
                    bundle.putInt("exponent", 0);
                    bundle.putString("data", "0");
                    bundle.putInt("unit", 0);
                    settings.putBundle(Integer.toHexString(hourField), bundle);

                    bundle = new Bundle();
                    bundle.putInt("exponent", 0);
                    bundle.putString("data", "0");
                    bundle.putInt("unit", 0);
                    settings.putBundle(Integer.toHexString(minuteField), bundle);

                    bundle = new Bundle();
                    bundle.putInt("exponent", 0);
                    bundle.putString("data", "0");
                    bundle.putInt("unit", 0);
                    settings.putBundle(Integer.toHexString(weekdaybitsField), bundle);

                    bundle = new Bundle();
                    bundle.putInt("exponent", 0);
                    bundle.putString("data", "255");
                    bundle.putInt("unit", 0);
                    settings.putBundle(Integer.toHexString(alarmIdField), bundle);
                }
            }
        }
        return settings;
    }

    /**
     * Maps a device identifier to a category by reading two hex fields after the first underscore
     * and looking that pair up in supportedDevices. Returns 0 when the identifier is null or
     * empty, or when no group matches. Example: "abc_000A0003xyz" gives hierarchy 0x000A = 10 and
     * family 0x0003 = 3, and the first map whose two group keys parse to 10 and 3 supplies its
     * category.
     */
    private int findDeviceCategory(String serialnumber, List<HashMap<String, String>> supportedDevices) {
        int hierarchy = 0;
        int family = 0;
        int category = 0;

        if (serialnumber == null) {
            return category;
        }
        if (serialnumber.length() == 0) {
            return category;
        }
        // An identifier with no underscore, or with fewer than eight characters after it, throws
        // here, and the exception reaches the caller's catch block. Integer.decode also throws on
        // characters that are not hex digits.
        String[] sr = serialnumber.split("_");
        // substring(0, 4) and substring(4, 8) take exactly four hex digits each, so each field
        // ranges from 0 to 0xFFFF = 65535.
        hierarchy = Integer.decode("0x" + sr[1].substring(0, 4));
        family = Integer.decode("0x" + sr[1].substring(4, 8));
        // Search for a matching device group
        for (HashMap devicegroup : supportedDevices) {
            // Group entries are parsed as decimal strings while the identifier fields were read as
            // hex, so a group ID of "10" matches hex 000A. A missing key makes parseInt(null)
            // throw NumberFormatException.
            int grp = Integer.parseInt((String) devicegroup.get("deviceGroupIDKey"));
            int fam = Integer.parseInt((String) devicegroup.get("deviceGroupIncludedGroupIDKey"));
            if (grp == hierarchy && fam == family) {
                category = Integer.parseInt((String) devicegroup.get("category"));
                // The first matching entry wins, and later entries with the same pair are ignored.
                break;
            }
        }
        return category;
    }


    /**
     * Weekday-mask IDs start at 0x10004003 and step by three per slot. Together with the hour and
     * minute helpers, each slot's three IDs are consecutive: slot 1 uses 0x10004004, 0x10004005
     * and 0x10004006. Any index outside 0 to 4 yields 0.
     */
    private int alarmDaysId(int i) {
        int id = 0;
        switch (i) {
            case 0:
                id = 0x10004003;
                break;
            case 1:
                id = 0x10004006;
                break;
            case 2:
                id = 0x10004009;
                break;
            case 3:
                id = 0x1000400c;
                break;
            case 4:
                id = 0x1000400f;
                break;
            default:
                break;
        }
        return id;
    }


    /**
     * Hour IDs start at 0x10004001 and step by three per slot, giving the first of each slot's
     * three consecutive IDs. Any index outside 0 to 4 yields 0.
     */
    private int alarmHourId(int i) {
        int id = 0;
        switch (i) {
            case 0:
                id = 0x10004001;
                break;
            case 1:
                id = 0x10004004;
                break;
            case 2:
                id = 0x10004007;
                break;
            case 3:
                id = 0x1000400a;
                break;
            case 4:
                id = 0x1000400d;
                break;
            default:
                break;
        }
        return id;
    }


    /**
     * Each minute ID sits one above the hour ID of the same slot, starting at 0x10004002 in steps
     * of three. Indices outside 0 to 4 yield 0.
     */
    private int alarmMinuteId(int i) {
        int id = 0;
        switch (i) {
            case 0:
                id = 0x10004002;
                break;
            case 1:
                id = 0x10004005;
                break;
            case 2:
                id = 0x10004008;
                break;
            case 3:
                id = 0x1000400b;
                break;
            case 4:
                id = 0x1000400e;
                break;
            default:
                break;
        }
        return id;
    }

    /**
     * Type IDs form their own consecutive run, from slot 0 at 0x10004014 to slot 4 at 0x10004018.
     * Indices outside 0 to 4 yield 0.
     */
    private int alarmTypeId(int i) {
        int id = 0;
        switch (i) {
            case 0:
                id = 0x10004014;
                break;
            case 1:
                id = 0x10004015;
                break;
            case 2:
                id = 0x10004016;
                break;
            case 3:
                id = 0x10004017;
                break;
            case 4:
                id = 0x10004018;
                break;
            default:
                break;
        }
        return id;
    }

    /**
     * Builds a seven-bit mask from a map of day names, with Sunday as bit 0 (value 1) up to
     * Saturday as bit 6 (value 64). Only entries whose value is exactly 1 count; 0, any other
     * number and unknown keys are ignored. Each day adds a distinct power of two, so iteration
     * order does not matter: Sunday plus Saturday gives 1 + 64 = 65.
     */
    private int weekdayMask(HashMap weekdays) {
        int value = 0;
        Set keys = weekdays.keySet();
        Iterator item = keys.iterator();
        while (item.hasNext()) {
            String weekday = (String) item.next();
            // The cast unboxes the stored Integer. A null value throws NullPointerException, and a
            // value that is not an Integer throws ClassCastException.
            int day = ((int) weekdays.get(weekday));
            if (day == 1) {
                switch (weekday) {
                    case "IXDADEXDeviceAlarmSettingsSundayKey":
                        value += 1;
                        break;
                    case "IXDADEXDeviceAlarmSettingsMondayKey":
                        value += 2;
                        break;
                    case "IXDADEXDeviceAlarmSettingsTuesdayKey":
                        value += 4;
                        break;
                    case "IXDADEXDeviceAlarmSettingsWednesdayKey":
                        value += 8;
                        break;
                    case "IXDADEXDeviceAlarmSettingsThursdayKey":
                        value += 16;
                        break;
                    case "IXDADEXDeviceAlarmSettingsFridayKey":
                        value += 32;
                        break;
                    case "IXDADEXDeviceAlarmSettingsSaturdayKey":
                        value += 64;
                        break;
                    default:
                        break;
                }
            }
        }
        return value;
    }

    /**
     * Builds a new result with group "0" holding device identity datapoints, plus one group for
     * each entry of measurementCategories. Each of those groups carries the sequence number to be
     * used next. A null dataBundle or a missing stored group starts from an empty Bundle instead
     * of failing. Any exception stops the work and returns the groups already added.
     */
    public Bundle buildSequenceBundle(Bundle dataBundle, DeviceProfile device, DeviceGroupConfig devicegroup, List<HashMap<String, String>> supportedDevices, ArrayList<Integer> measurementCategories) {
        Bundle result = new Bundle();
        try {
            Bundle baseGroupBundle = new Bundle();
            // When a stored group "0" exists it is used as the base. The identity fields below
            // then overwrite their stored values, and the other stored datapoints are kept.
            Bundle profileGroupBundle = dataBundle != null ? dataBundle.getBundle("0") : null;
            if (profileGroupBundle != null) {
                baseGroupBundle = profileGroupBundle;
            }

            Bundle profileBundle = null;
            profileBundle = new Bundle();
            profileBundle.putInt("exponent", 0);
            profileBundle.putString("data", "1");
            profileBundle.putInt("unit", 0);
            // Keys 1 to 8 are written as plain hex strings "1" to "8", and key 5 is not set here.
            // The library ID and serial count are stored as int data while the rest are strings,
            // so getString on keys "2" and "3" would return null.
            baseGroupBundle.putBundle(Integer.toHexString(1), profileBundle);

            profileBundle = new Bundle();
            profileBundle.putInt("exponent", 0);
            profileBundle.putInt("data", device.getLibraryId());
            profileBundle.putInt("unit", 0);
            baseGroupBundle.putBundle(Integer.toHexString(2), profileBundle);

            profileBundle = new Bundle();
            profileBundle.putInt("exponent", 0);
            profileBundle.putInt("data", device.getSerialCount());
            profileBundle.putInt("unit", 0);
            baseGroupBundle.putBundle(Integer.toHexString(3), profileBundle);

            profileBundle = new Bundle();
            profileBundle.putInt("exponent", 0);
            profileBundle.putString("data", device.getSerialNumber());
            profileBundle.putInt("unit", 0);
            baseGroupBundle.putBundle(Integer.toHexString(4), profileBundle);

            profileBundle = new Bundle();
            profileBundle.putInt("exponent", 0);
            profileBundle.putString("data", device.getModelName());
            profileBundle.putInt("unit", 0);
            baseGroupBundle.putBundle(Integer.toHexString(6), profileBundle);

            profileBundle = new Bundle();
            profileBundle.putInt("exponent", 0);
            profileBundle.putString("data", device.getIdentifier());
            profileBundle.putInt("unit", 0);
            baseGroupBundle.putBundle(Integer.toHexString(7), profileBundle);

            profileBundle = new Bundle();
            profileBundle.putInt("exponent", 0);
            profileBundle.putString("data", device.getAddress());
            profileBundle.putInt("unit", 0);
            baseGroupBundle.putBundle(Integer.toHexString(8), profileBundle);

            // Group "0" is stored before the category loop, so an exception inside the loop still
            // leaves the identity group in result.
            result.putBundle("0", baseGroupBundle);

            // Each category key becomes a group name in decimal, so category 4 is stored as "4".
            // Its datapoints still use hex keys.
            for (Integer key : measurementCategories) {
                Bundle datagroup = new Bundle();
                Bundle datum = dataBundle != null ? dataBundle.getBundle(String.valueOf(key)) : null;
                if (datum != null) {
                    datagroup = datum;
                }

                // Category 0 means there was no matching supported-device entry, or the identifier
                // was null or empty. For those devices a default birth datapoint is added under
                // 0x1005, whose key is the string "1005".
                int category = findDeviceCategory(device.getIdentifier(), supportedDevices);
                if (category == 0) {
                    // Default date of birth
                    profileBundle = new Bundle();
                    profileBundle.putInt("exponent", 0);
                    profileBundle.putString("data", "19000101000000");
                    profileBundle.putInt("unit", 0);
                    datagroup.putBundle(Integer.toHexString(0x1005), profileBundle);
                }

                profileBundle = new Bundle();
                profileBundle.putInt("exponent", 0);
                profileBundle.putString("data", "1");
                profileBundle.putInt("unit", 0);
                // Integer.toHexString(0x000) is "0", so datapoint "0" in each group is set to "1".
                datagroup.putBundle(Integer.toHexString(0x000), profileBundle);

                int sequencenumberdevice = 0;
                int sequencenumberapp = 0;

                // The literal keys "1003" and "1011" equal Integer.toHexString(0x1003) and
                // Integer.toHexString(0x1011). A missing datapoint makes getBundle return null,
                // and the dereference throws. Non-numeric data makes valueOf throw. In both cases
                // the app number has not been assigned yet and the catch resets the device number,
                // so both end at 0 and the difference is 0.
                try {
                    profileBundle = (Bundle) datagroup.getBundle("1003");
                    sequencenumberdevice = Integer.valueOf(String.valueOf(profileBundle.get("data")));
                    profileBundle = (Bundle) datagroup.getBundle("1011");
                    sequencenumberapp = Integer.valueOf(String.valueOf(profileBundle.get("data")));
                } catch (Exception e) {
                    sequencenumberdevice = 0;
                }
                int sequencenumber = 0;
                // The default is the app counter minus the device counter. For example, device 40
                // and app 45 give 5.
                sequencenumber = sequencenumberapp - sequencenumberdevice;
                DebugLog.logDebug(TAG, "Last sequence number from device - " + String.valueOf(sequencenumber));

                // statusCodes is shared static state keyed by category. A positive stored code
                // replaces the difference only when it lies strictly between the two counters.
                // With device 40 and app 45, a code of 42 gives 42. A code of 38 (not above 40) or
                // 50 (not below 45) keeps 5. A code of -1, zero or less, or no entry at all, also
                // keeps the difference.
                if (DeviceGroupConfig.statusCodes.get(key) != null) {
                    int statusCodeApp = DeviceGroupConfig.statusCodes.get(key).intValue();
                    if (statusCodeApp != -1) {
                        if (statusCodeApp > 0) {
                            if ((sequencenumberapp > statusCodeApp) && ((statusCodeApp - sequencenumberdevice) > 0)) {
                                DebugLog.logDebug(TAG, "Last sequence number from app - " + String.valueOf(statusCodeApp));
                                sequencenumber = statusCodeApp;
                            }
                        }
                    }
                }

                profileBundle = new Bundle();
                profileBundle.putInt("exponent", 0);
                profileBundle.putString("data", String.valueOf(sequencenumber));
                profileBundle.putInt("unit", 0);
                // The chosen number is written back to datapoint 0x1011 of the group, replacing
                // the app counter that was read above.
                datagroup.putBundle(Integer.toHexString(0x1011), profileBundle);
                result.putBundle(String.valueOf(key), datagroup);
            }

        } catch (Exception e) {
            // Failures are only printed, so the caller gets the partly built result instead of an
            // exception.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Applies queued settings commands to the stored datapoints in dataBundle. Device-level
     * commands edit group "0", and personal settings edit each group listed in supportedFeatures.
     * dataBundle must hold group "0" and every listed group; a missing one throws, the catch below
     * prints it, and the remaining work stops. Apart from alarms and the default birth field, a
     * command only changes a datapoint that already exists, usually keeping its stored exponent.
     */
    public Bundle buildSettingsBundle(Bundle dataBundle, DeviceProfile device, DeviceGroupConfig devicegroup, int familyItemType, Device deviceItem, List<HashMap<String, String>> supportedDevices, ArrayList<Integer> supportedFeatures) {
        Bundle result = new Bundle();

        try {
            Bundle baseBundle = null;
            Bundle datagroup = null;
            Bundle datapointBundle = null;
            // Add device configuration
            baseBundle = dataBundle.getBundle("0");
            datapointBundle = new Bundle();
            datapointBundle.putInt("exponent", 0);
            datapointBundle.putString("data", "1");
            datapointBundle.putInt("unit", 0);
            baseBundle.putBundle(Integer.toHexString(0x1), datapointBundle);

            datapointBundle = new Bundle();
            datapointBundle.putInt("exponent", 0);
            datapointBundle.putInt("data", device.getLibraryId());
            datapointBundle.putInt("unit", 0);
            baseBundle.putBundle(Integer.toHexString(0x2), datapointBundle);

            datapointBundle = new Bundle();
            datapointBundle.putInt("exponent", 0);
            datapointBundle.putInt("data", device.getSerialCount());
            datapointBundle.putInt("unit", 0);
            baseBundle.putBundle(Integer.toHexString(0x3), datapointBundle);

            datapointBundle = new Bundle();
            datapointBundle.putInt("exponent", 0);
            datapointBundle.putString("data", device.getSerialNumber());
            datapointBundle.putInt("unit", 0);
            baseBundle.putBundle(Integer.toHexString(0x4), datapointBundle);

            datapointBundle = new Bundle();
            datapointBundle.putInt("exponent", 0);
            datapointBundle.putString("data", device.getModelName());
            datapointBundle.putInt("unit", 0);
            baseBundle.putBundle(Integer.toHexString(0x6), datapointBundle);

            datapointBundle = new Bundle();
            datapointBundle.putInt("exponent", 0);
            datapointBundle.putString("data", device.getIdentifier());
            datapointBundle.putInt("unit", 0);
            baseBundle.putBundle(Integer.toHexString(0x7), datapointBundle);

            datapointBundle = new Bundle();
            datapointBundle.putInt("exponent", 0);
            datapointBundle.putString("data", device.getAddress());
            datapointBundle.putInt("unit", 0);
            baseBundle.putBundle(Integer.toHexString(0x8), datapointBundle);

            // getRawOffset is in milliseconds and ignores daylight saving, so only the standard
            // offset is sent. For example, +5:30 is 19800000 ms, or 19800 s, written as "330". A
            // zone five hours behind gives "-300".
            Calendar cal = Calendar.getInstance();
            TimeZone tz = cal.getTimeZone();
            int timezoneOffset = tz.getRawOffset();
            int minutesOffset = 0;
            if (timezoneOffset != 0) {
                int seconds = timezoneOffset / 1000;
                minutesOffset = seconds / 60;
            }

            datapointBundle = new Bundle();
            datapointBundle.putInt("exponent", 0);
            datapointBundle.putString("data", String.valueOf(minutesOffset));
            datapointBundle.putInt("unit", 0);
            baseBundle.putBundle(Integer.toHexString(0x21), datapointBundle);

            datapointBundle = new Bundle();
            datapointBundle.putInt("exponent", 0);
            // Whether the device supports serial numbers is written as "1" or "0" at datapoint
            // 0x22.
            datapointBundle.putString("data", deviceItem.supportsSerialNumber() == true ? "1" : "0");
            datapointBundle.putInt("unit", 0);
            baseBundle.putBundle(Integer.toHexString(0x22), datapointBundle);

            // pendingRequests is shared static state. Each map in it may hold several command
            // keys, which are matched without regard to case, and unknown keys are skipped. When
            // two maps carry the same command, the later one in the list overwrites the values
            // written by the earlier one.
            for (HashMap groupdata : DeviceGroupConfig.pendingRequests) {
                Set command = groupdata.keySet();
                Iterator iterator = command.iterator();
                while (iterator.hasNext()) {
                    String commandkey = iterator.next().toString();
                    if (commandkey.equalsIgnoreCase("IXDADEXDevicePersonalSettingsKey")) {
                        // Only the target-sleep part of the personal settings is applied to group
                        // "0" here. The per-group personal fields are handled in the feature loop
                        // below, which may write target sleep again with the same value.
                        HashMap settings = (HashMap<String, Object>) groupdata.get(commandkey);
                        String targetsilence = "";
                        if (settings.containsKey("IXDADEXDevicePersonalSettingsTargetSleepKey")) {
                            targetsilence = (String) settings.get("IXDADEXDevicePersonalSettingsTargetSleepKey");
                            if (targetsilence != null) {
                                // The override applies only if datapoint 0x10004013 already
                                // exists. The exponent is copied back from the stored entry, where
                                // Bundle.getInt gives 0 if it is absent, and the unit is forced to
                                // 0.
                                if (baseBundle.containsKey(Integer.toHexString(0x10004013))) {
                                    Bundle parameters = new Bundle();
                                    parameters = baseBundle.getBundle(Integer.toHexString(0x10004013));
                                    parameters.putInt("exponent", parameters.getInt("exponent"));
                                    parameters.putString("data", targetsilence);
                                    parameters.putInt("unit", 0);
                                    baseBundle.putBundle(Integer.toHexString(0x10004013), parameters);
                                }
                            }
                        }
                    } else if (commandkey.equalsIgnoreCase("IXDADEXDeviceAlarmSettingsKey")) {
                        ArrayList<HashMap> alarmsettings = (ArrayList<HashMap>) groupdata.get(commandkey);
                        // Alarm slots are written unconditionally, so they appear in group "0"
                        // even if it held no alarm datapoints before.
                        baseBundle = buildAlarmBundle(alarmsettings, baseBundle);
                    } else if (commandkey.equalsIgnoreCase("IXDADEXDeviceSleepSettingsKey")) {
                        HashMap sleepsettings = (HashMap<String, Object>) groupdata.get(commandkey);
                        String autostartsetting = "";
                        String autostartstatus = "";
                        String autostarttime = "";
                        String autostoptime = "";

                        if (sleepsettings.containsKey("IXDADEXDeviceSleepSettingsAutomaticKey")) {
                            // The (int) cast needs an Integer value. Only 1 is sent as "1"; any
                            // other value, such as 2, is sent as "0".
                            autostartsetting = String.valueOf((int) sleepsettings.get("IXDADEXDeviceSleepSettingsAutomaticKey"));
                            if (Integer.parseInt(autostartsetting) == 1) {
                                autostartstatus = "1";
                            } else {
                                autostartstatus = "0";
                            }
                            if (baseBundle.containsKey(Integer.toHexString(0x10004010))) {
                                Bundle parameters = new Bundle();
                                parameters = baseBundle.getBundle(Integer.toHexString(0x10004010));
                                // Exponent and unit are copied back from the stored entry, so only
                                // the data text changes.
                                parameters.putInt("exponent", parameters.getInt("exponent"));
                                parameters.putString("data", autostartstatus);
                                parameters.putInt("unit", parameters.getInt("unit"));
                                baseBundle.putBundle(Integer.toHexString(0x10004010), parameters);
                            }
                        }

                        if (sleepsettings.containsKey("IXDADEXDeviceSleepSettingsAutomaticStartTimeKey")) {
                            // Start and stop times are copied as text through String.valueOf with
                            // no range check, so their format is whatever the queued map holds.
                            autostarttime = String.valueOf(sleepsettings.get("IXDADEXDeviceSleepSettingsAutomaticStartTimeKey"));
                            if (baseBundle.containsKey(Integer.toHexString(0x10004011))) {
                                Bundle parameters = new Bundle();
                                parameters = baseBundle.getBundle(Integer.toHexString(0x10004011));
                                parameters.putInt("exponent", parameters.getInt("exponent"));
                                parameters.putString("data", autostarttime);
                                parameters.putInt("unit", parameters.getInt("unit"));
                                baseBundle.putBundle(Integer.toHexString(0x10004011), parameters);
                            }
                        }

                        if (sleepsettings.containsKey("IXDADEXDeviceSleepSettingsAutomaticStopTimeKey")) {
                            autostoptime = String.valueOf(sleepsettings.get("IXDADEXDeviceSleepSettingsAutomaticStopTimeKey"));
                            if (baseBundle.containsKey(Integer.toHexString(0x10004012))) {
                                Bundle parameters = new Bundle();
                                parameters = baseBundle.getBundle(Integer.toHexString(0x10004012));
                                parameters.putInt("exponent", parameters.getInt("exponent"));
                                parameters.putString("data", autostoptime);
                                parameters.putInt("unit", parameters.getInt("unit"));
                                baseBundle.putBundle(Integer.toHexString(0x10004012), parameters);
                            }
                        }

                    } else if (commandkey.equalsIgnoreCase("IXDADEXDeviceTimeSettingsKey")) {
                        HashMap statsmetadatasettings = (HashMap<String, Object>) groupdata.get(commandkey);
                        String dateformat = "";
                        if (statsmetadatasettings.containsKey("IXDADEXDeviceTimeSettingsFormatKey")) {
                            // Time format 1 stays "1". A value of 0, or any other value such as 7,
                            // becomes "0".
                            int format = (int) statsmetadatasettings.get("IXDADEXDeviceTimeSettingsFormatKey");
                            // valid format range between 0 and 1 else reset to 0
                            if (format == 1) {
                                dateformat = "1";
                            } else {
                                dateformat = "0";
                            }
                            if (baseBundle.containsKey(Integer.toHexString(0x2000))) {
                                Bundle parameters = new Bundle();
                                parameters = baseBundle.getBundle(Integer.toHexString(0x2000));
                                parameters.putInt("exponent", parameters.getInt("exponent"));
                                parameters.putString("data", dateformat);
                                parameters.putInt("unit", parameters.getInt("unit"));
                                baseBundle.putBundle(Integer.toHexString(0x2000), parameters);
                            }
                        }
                    } else if (commandkey.equalsIgnoreCase("IXDADEXDeviceDateSettingsKey")) {
                        HashMap statsmetadatasettings = (HashMap<String, Object>) groupdata.get(commandkey);
                        String dateformat = "";
                        if (statsmetadatasettings.containsKey("IXDADEXDeviceDateSettingsFormatKey")) {
                            // Date format uses the same mapping as the time format and is written
                            // to 0x2001 only if that datapoint exists.
                            int format = (int) statsmetadatasettings.get("IXDADEXDeviceDateSettingsFormatKey");
                            // valid format range between 0 and 1 else reset to 0
                            if (format == 1) {
                                dateformat = "1";
                            } else {
                                dateformat = "0";
                            }
                            if (baseBundle.containsKey(Integer.toHexString(0x2001))) {
                                Bundle parameters = new Bundle();
                                parameters = baseBundle.getBundle(Integer.toHexString(0x2001));
                                parameters.putInt("exponent", parameters.getInt("exponent"));
                                parameters.putString("data", dateformat);
                                parameters.putInt("unit", parameters.getInt("unit"));
                                baseBundle.putBundle(Integer.toHexString(0x2001), parameters);
                            }
                        }

                    } else if (commandkey.equalsIgnoreCase("IXDADEXDeviceDistanceSettingsKey")) {
                        HashMap statsmetadatasettings = (HashMap<String, Object>) groupdata.get(commandkey);
                        String unittype = "";
                        if (statsmetadatasettings.containsKey("IXDADEXDeviceDistanceSettingsUnitKey")) {
                            // Distance unit uses the same 1-or-else-0 mapping and is written to
                            // 0x2004.
                            int format = (int) statsmetadatasettings.get("IXDADEXDeviceDistanceSettingsUnitKey");
                            // valid format range between 0 and 1 else reset to 0
                            if (format == 1) {
                                unittype = "1";
                            } else {
                                unittype = "0";
                            }
                            if (baseBundle.containsKey(Integer.toHexString(0x2004))) {
                                Bundle parameters = new Bundle();
                                parameters = baseBundle.getBundle(Integer.toHexString(0x2004));
                                parameters.putInt("exponent", parameters.getInt("exponent"));
                                parameters.putString("data", unittype);
                                parameters.putInt("unit", parameters.getInt("unit"));
                                baseBundle.putBundle(Integer.toHexString(0x2004), parameters);
                            }
                        }
                    } else if (commandkey.equalsIgnoreCase("IXDADEXDeviceWeightSettingsKey")) {
                        HashMap statsmetadatasettings = (HashMap<String, Object>) groupdata.get(commandkey);
                        String unittype = "";
                        if (statsmetadatasettings.containsKey("IXDADEXDeviceWeightSettingsUnitKey")) {
                            int format = (int) statsmetadatasettings.get("IXDADEXDeviceWeightSettingsUnitKey");
                            // valid format range between 0 and 2 else reset to 0

                            switch (format) {
                                case 1:
                                    unittype = "1";
                                    break;
                                case 2:
                                    unittype = "2";
                                    break;
                                default:
                                    unittype = "0";
                                    break;
                            }
                            if (baseBundle.containsKey(Integer.toHexString(0x2005))) {
                                Bundle parameters = new Bundle();
                                parameters = baseBundle.getBundle(Integer.toHexString(0x2005));
                                parameters.putInt("exponent", parameters.getInt("exponent"));
                                parameters.putString("data", unittype);
                                parameters.putInt("unit", parameters.getInt("unit"));
                                baseBundle.putBundle(Integer.toHexString(0x2005), parameters);
                            }
                        }
                    } else if (commandkey.equalsIgnoreCase("IXDADEXDeviceNotificationEnableSettingsKey")) {
                        HashMap settings = (HashMap<String, Object>) groupdata.get(commandkey);
                        String notificationsetting = "";
                        if (settings.containsKey("IXDADEXDeviceNotificationStatusKey")) {
                            // A notification status of 1 enables notifications and any other value
                            // disables them. The result is written to 0x1027 only if that
                            // datapoint exists.
                            int enable = (int) settings.get("IXDADEXDeviceNotificationStatusKey");

                            if (enable == 1) {
                                notificationsetting = "1";
                            } else {
                                notificationsetting = "0";
                            }
                            if (baseBundle.containsKey(Integer.toHexString(0x1027))) {
                                Bundle parameters = new Bundle();
                                parameters = baseBundle.getBundle(Integer.toHexString(0x1027));
                                parameters.putInt("exponent", parameters.getInt("exponent"));
                                parameters.putString("data", notificationsetting);
                                parameters.putInt("unit", parameters.getInt("unit"));
                                baseBundle.putBundle(Integer.toHexString(0x1027), parameters);
                            }
                        }
                    }
                }
            }
            // Group "0" is placed in result before the feature loop, which may still set target
            // sleep on baseBundle afterwards.
            result.putBundle("0", baseBundle);

            for (Integer key : supportedFeatures) {
                // There is no null check here. A feature ID without a stored group throws at the
                // first put below, and the outer catch ends the loop.
                datagroup = (Bundle) dataBundle.getBundle(String.valueOf(key));
                // add missing x1005 field of date of birth
                int category = findDeviceCategory(device.getIdentifier(), supportedDevices);
                // This default is inserted before the pending requests are applied. As a result, a
                // queued birth date for a category-0 device finds datapoint 0x1005 present and
                // replaces the default.
                if (category == 0) {
                    // Default date of birth
                    datapointBundle = new Bundle();
                    datapointBundle.putInt("exponent", 0);
                    datapointBundle.putString("data", "19000101000000");
                    datapointBundle.putInt("unit", 0);
                    datagroup.putBundle(Integer.toHexString(0x1005), datapointBundle);
                }
                datapointBundle = new Bundle();
                datapointBundle.putInt("exponent", 0);
                datapointBundle.putString("data", "1");
                datapointBundle.putInt("unit", 0);
                // Integer.toHexString(0) is "0", the same group flag that buildSequenceBundle
                // sets.
                datagroup.putBundle(Integer.toHexString(0), datapointBundle);
                // Apply pending personal settings to the data group
                for (HashMap groupdata : DeviceGroupConfig.pendingRequests) {
                    Set command = groupdata.keySet();
                    Iterator iterator = command.iterator();
                    while (iterator.hasNext()) {
                        String commandkey = iterator.next().toString();
                        if (commandkey.equalsIgnoreCase("IXDADEXDevicePersonalSettingsKey")) {
                            HashMap settings = (HashMap<String, Object>) groupdata.get(commandkey);
                            String height = "";
                            String weight = "";
                            String stride = "";
                            String steps = "";
                            String birthdate = "";
                            String gender = "";
                            String targetsilence = "";
                            if (settings.containsKey("IXDADEXDevicePersonalSettingsUserHeightKey")) {
                                height = (String) settings.get("IXDADEXDevicePersonalSettingsUserHeightKey");
                                if (height != null) {
                                    // Height, weight and stride are stored with exponent -2 and a
                                    // fixed unit code, replacing the stored exponent and unit. The
                                    // text is written as given and is not rescaled here.
                                    if (datagroup.containsKey(Integer.toHexString(0x1007))) {
                                        Bundle parameters = new Bundle();
                                        parameters = datagroup.getBundle(Integer.toHexString(0x1007));
                                        parameters.putInt("exponent", -2);
                                        parameters.putString("data", height);
                                        parameters.putInt("unit", 0x1002);
                                        datagroup.putBundle(Integer.toHexString(0x1007), parameters);
                                    }
                                }
                            }
                            if (settings.containsKey("IXDADEXDevicePersonalSettingsUserWeightKey")) {
                                weight = (String) settings.get("IXDADEXDevicePersonalSettingsUserWeightKey");
                                if (weight != null) {
                                    if (datagroup.containsKey(Integer.toHexString(0x1008))) {
                                        Bundle parameters = new Bundle();
                                        parameters = datagroup.getBundle(Integer.toHexString(0x1008));
                                        parameters.putInt("exponent", -2);
                                        parameters.putString("data", weight);
                                        parameters.putInt("unit", 0x2003);
                                        datagroup.putBundle(Integer.toHexString(0x1008), parameters);
                                    }
                                }
                            }
                            if (settings.containsKey("IXDADEXDevicePersonalSettingsUserStrideKey")) {
                                stride = (String) settings.get("IXDADEXDevicePersonalSettingsUserStrideKey");
                                if (stride != null) {
                                    if (datagroup.containsKey(Integer.toHexString(0x1009))) {
                                        Bundle parameters = new Bundle();
                                        parameters = datagroup.getBundle(Integer.toHexString(0x1009));
                                        parameters.putInt("exponent", -2);
                                        parameters.putString("data", stride);
                                        parameters.putInt("unit", 0x1002);
                                        datagroup.putBundle(Integer.toHexString(0x1009), parameters);
                                    }
                                }
                            }
                            if (settings.containsKey("IXDADEXDevicePersonalSettingsTargetStepsKey")) {
                                steps = (String) settings.get("IXDADEXDevicePersonalSettingsTargetStepsKey");
                                if (steps != null) {
                                    // Target steps keep the stored exponent but always get unit
                                    // 0xf060.
                                    if (datagroup.containsKey(Integer.toHexString(0x1000200c))) {
                                        Bundle parameters = new Bundle();
                                        parameters = datagroup.getBundle(Integer.toHexString(0x1000200c));
                                        parameters.putInt("exponent", parameters.getInt("exponent"));
                                        parameters.putString("data", steps);
                                        parameters.putInt("unit", 0xf060);
                                        datagroup.putBundle(Integer.toHexString(0x1000200c), parameters);
                                    }
                                }
                            }
                            if (settings.containsKey("IXDADEXDevicePersonalSettingsUserDateOfBirthKey")) {
                                // field 0x1005 has appended time = "000000"
                                birthdate = (String) settings.get("IXDADEXDevicePersonalSettingsUserDateOfBirthKey");
                                if (birthdate != null) {
                                    if (datagroup.containsKey(Integer.toHexString(0x1005))) {
                                        Bundle parameters = new Bundle();
                                        parameters = datagroup.getBundle(Integer.toHexString(0x1005));
                                        // A date string of the form YYYYMMDD becomes
                                        // YYYYMMDD000000, fourteen digits, the same length as the
                                        // default "19000101000000".
                                        String birthtime = "000000";
                                        birthdate = birthdate + birthtime;
                                        parameters.putInt("exponent", parameters.getInt("exponent"));
                                        parameters.putString("data", birthdate);
                                        parameters.putInt("unit", 0);
                                        datagroup.putBundle(Integer.toHexString(0x1005), parameters);
                                    }
                                }
                            }
                            if (settings.containsKey("IXDADEXDevicePersonalSettingsUserGenderKey")) {
                                // Gender 1 stays "1" and every other integer becomes "0". The cast
                                // requires an Integer value.
                                gender = String.valueOf((int) settings.get("IXDADEXDevicePersonalSettingsUserGenderKey"));
                                if (Integer.parseInt(gender) == 1) {
                                    gender = "1";
                                } else {
                                    gender = "0";
                                }
                                if (datagroup.containsKey(Integer.toHexString(0x1006))) {
                                    Bundle parameters = new Bundle();
                                    parameters = datagroup.getBundle(Integer.toHexString(0x1006));
                                    parameters.putInt("exponent", parameters.getInt("exponent"));
                                    parameters.putString("data", gender);
                                    parameters.putInt("unit", 0);
                                    datagroup.putBundle(Integer.toHexString(0x1006), parameters);
                                }
                            }
                            // Target sleep goes into the device configuration group
                            if (settings.containsKey("IXDADEXDevicePersonalSettingsTargetSleepKey")) {
                                targetsilence = (String) settings.get("IXDADEXDevicePersonalSettingsTargetSleepKey");
                                if (targetsilence != null) {
                                    if (baseBundle.containsKey(Integer.toHexString(0x10004013))) {
                                        Bundle parameters = new Bundle();
                                        parameters = baseBundle.getBundle(Integer.toHexString(0x10004013));
                                        parameters.putInt("exponent", parameters.getInt("exponent"));
                                        parameters.putString("data", targetsilence);
                                        parameters.putInt("unit", 0);
                                        baseBundle.putBundle(Integer.toHexString(0x10004013), parameters);
                                    }
                                }
                            }
                            // Weight DCI reads its base count from datapoint 0x1013 of the stored
                            // group. The edit only happens when that datapoint exists, and its
                            // data must parse as an integer.
                            if (settings.containsKey("IXDADEXDevicePersonalSettingsWeightKey")) {
                                Bundle storedgroup = dataBundle.getBundle(String.valueOf(key));
                                if (storedgroup.containsKey(Integer.toHexString(0x1013))) {
                                    HashMap weightsettings = (HashMap<String, Object>) settings.get("IXDADEXDevicePersonalSettingsWeightKey");
                                    Set attributes = weightsettings.keySet();
                                    Iterator attribute = attributes.iterator();
                                    while (attribute.hasNext()) {
                                        String next = (String) attribute.next();
                                        if (next.equals("IXDADEXDevicePersonalSettingsWeightDCIKey")) {
                                            int datacount = Integer.parseInt(storedgroup.getBundle(Integer.toHexString(0x1013)).getString("data"));
                                            int weightdci = (int) weightsettings.get("IXDADEXDevicePersonalSettingsWeightDCIKey");
                                            // -1 advances the stored count, a larger value replaces it
                                            String status = String.valueOf(datacount);
                                            // With a stored count of 7, -1 gives "8", 10 gives
                                            // "10", and 5 or 7 keep "7".
                                            if (weightdci == -1) {
                                                datacount++;
                                                status = String.valueOf(datacount);
                                            } else if (weightdci > datacount) {
                                                status = String.valueOf(weightdci);
                                            }
                                            datapointBundle = datagroup.getBundle(Integer.toHexString(0x1013));
                                            datapointBundle.putInt("exponent", datapointBundle.getInt("exponent"));
                                            datapointBundle.putString("data", status);
                                            datapointBundle.putInt("unit", 0);
                                            datagroup.putBundle(Integer.toHexString(0x1013), datapointBundle);
                                        }
                                    }
                                }
                            }
                            // Blood-pressure settings also require datapoint 0x1013 in the stored
                            // group. However, the TruRead enable and interval entries write
                            // 0x10000002 and 0x10000003 without checking that they exist. A
                            // missing one throws, and the outer catch ends the remaining work.
                            if (settings.containsKey("IXDADEXDevicePersonalSettingsBloodPressureKey")) {
                                Bundle storedgroup = dataBundle.getBundle(String.valueOf(key));
                                if (storedgroup.containsKey(Integer.toHexString(0x1013))) {
                                    HashMap bloodpressure = (HashMap<String, Object>) settings.get("IXDADEXDevicePersonalSettingsBloodPressureKey");
                                    Set attributes = bloodpressure.keySet();
                                    Iterator attribute = attributes.iterator();
                                    while (attribute.hasNext()) {
                                        String next = (String) attribute.next();
                                        if (next.equals("IXDADEXDevicePersonalSettingsBloodPressureTruReadEnableKey")) {
                                            int truereadenable = (int) bloodpressure.get("IXDADEXDevicePersonalSettingsBloodPressureTruReadEnableKey");
                                            // An enable value of 1 gives "1", and any other value
                                            // gives "0".
                                            String status = (truereadenable == 1) ? "1" : "0";
                                            datapointBundle = datagroup.getBundle(Integer.toHexString(0x10000002));
                                            datapointBundle.putInt("exponent", datapointBundle.getInt("exponent"));
                                            datapointBundle.putString("data", status);
                                            datapointBundle.putInt("unit", 0);
                                            datagroup.putBundle(Integer.toHexString(0x10000002), datapointBundle);
                                        }
                                        if (next.equals("IXDADEXDevicePersonalSettingsBloodPressureTruReadIntervalKey")) {
                                            // Intervals 0 to 3 pass through unchanged. Any other
                                            // value, such as 9, falls back to "3".
                                            String status = "3";
                                            int truereadinterval = (int) bloodpressure.get("IXDADEXDevicePersonalSettingsBloodPressureTruReadIntervalKey");
                                            switch (truereadinterval) {
                                                case 0:
                                                    status = "0";
                                                    break;
                                                case 1:
                                                    status = "1";
                                                    break;
                                                case 2:
                                                    status = "2";
                                                    break;
                                                case 3:
                                                    status = "3";
                                                    break;
                                                default:
                                                    break;
                                            }
                                            datapointBundle = datagroup.getBundle(Integer.toHexString(0x10000003));
                                            datapointBundle.putInt("exponent", datapointBundle.getInt("exponent"));
                                            datapointBundle.putString("data", status);
                                            datapointBundle.putInt("unit", 0);
                                            datagroup.putBundle(Integer.toHexString(0x10000003), datapointBundle);
                                        }
                                        if (next.equals("IXDADEXDevicePersonalSettingsBloodPressureDCIKey")) {
                                            // Uses the same counting rule as the weight DCI: with
                                            // a stored count of 12, -1 gives "13", 15 gives "15"
                                            // and 10 keeps "12".
                                            int datacount = Integer.parseInt(storedgroup.getBundle(Integer.toHexString(0x1013)).getString("data"));
                                            int bpdci = (int) bloodpressure.get("IXDADEXDevicePersonalSettingsBloodPressureDCIKey");
                                            // -1 advances the stored count, a larger value replaces it
                                            String status = String.valueOf(datacount);
                                            if (bpdci == -1) {
                                                datacount++;
                                                status = String.valueOf(datacount);
                                            } else if (bpdci > datacount) {
                                                status = String.valueOf(bpdci);
                                            }
                                            datapointBundle = datagroup.getBundle(Integer.toHexString(0x1013));
                                            datapointBundle.putInt("exponent", datapointBundle.getInt("exponent"));
                                            datapointBundle.putString("data", status);
                                            datapointBundle.putInt("unit", 0);
                                            datagroup.putBundle(Integer.toHexString(0x1013), datapointBundle);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Each edited group is added to result under its feature ID in decimal.
                result.putBundle(String.valueOf(key), datagroup);
            }
        } catch (Exception e) {
            // Exceptions are printed and not rethrown, and any edits made before the failure stay
            // in place.
            e.printStackTrace();
        }

        return dataBundle;
    }

}
