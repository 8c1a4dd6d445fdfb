/*
 * Counts, for each Bluetooth device address, how often the system broadcasts ACL_CONNECTED and
 * ACTION_UUID. The counts are kept as JSON strings in the private "OHQAppDetector"
 * SharedPreferences, keyed by the address. The singleton registers its receiver once, when it is
 * first created. Each matching broadcast loads the stored record, raises the counter for that
 * action and saves the record back. An address placed in uuidDevices or aclDevices through
 * addDetection is skipped for that action until removeDetection takes it out. Each set is locked
 * on itself by the receiver and by both methods, so they never change a set at the same time.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import ble.ieee.DebugLog.LogKind;
import app.ohq.OhqLog;

public final class AppDetector {
    private static AppDetector instance;
    SharedPreferences prefs = null;
    /**
     * Runs for broadcasts that match the filter built in the constructor. An intent without a
     * device extra is ignored. Any action other than the two registered ones falls through both
     * branches and does nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver(){

        @Override
        public final void onReceive(Context context, Intent intent) {
            LogKind logKind = LogKind.START;
            String action = intent.getAction();
            BluetoothDevice bluetoothDevice = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            if (bluetoothDevice == null) {
                return;
            }
            String address = bluetoothDevice.getAddress();
            action.hashCode();
            if (!action.equals("android.bluetooth.device.action.UUID")) {
                if (action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                    synchronized (AppDetector.this.aclDevices) {
                        // The membership check and the count update both run while holding
                        // aclDevices, so an addDetection call for the same address waits until the
                        // update is saved.
                        if (AppDetector.this.aclDevices.contains(address)) {
                            return;
                        }
                        OhqLog.logWarning("OHQAppDetector", LogKind.MESSAGE, "ACTION_ACL_CONNECTED ", address);
                        LogKind logKind2 = LogKind.START;
                        DetectionType detectionType = DetectionType.BROADCAST_ACL_CONNECTED;
                        if (detectionType == null) {
                            throw new IllegalArgumentException("DetectionType is illegal.");
                        }
                        // Only an address that already has a stored entry gets counted.
                        // loadDeviceInfo returns null for an unknown address, so no record is ever
                        // created here.
                        DeviceInfo deviceInfo = AppDetector.this.loadDeviceInfo(address);
                        if (deviceInfo == null) {
                            return;
                        }
                        // detectionType is fixed just above, so in this branch only
                        // aclConnectedCnt rises. For example, a stored
                        // "BROADCAST_ACL_CONNECTED":"5" is saved back as "6".
                        switch (detectionType) {
                            default: {
                                break;
                            }
                            case BROADCAST_ACTION_UUID: {
                                deviceInfo.actionUuidCnt++;
                                break;
                            }
                            case BROADCAST_ACL_CONNECTED: {
                                deviceInfo.aclConnectedCnt++;
                            }
                        }
                        AppDetector.this.saveDeviceInfo(deviceInfo);
                        return;
                    }
                }
            } else {
                synchronized (AppDetector.this.uuidDevices) {
                    if (AppDetector.this.uuidDevices.contains(address)) {
                        return;
                    }
                    OhqLog.logWarning("OHQAppDetector", LogKind.MESSAGE, "ACTION_UUID ", address);
                    LogKind logKind2 = LogKind.START;
                    DetectionType detectionType = DetectionType.BROADCAST_ACTION_UUID;
                    if (detectionType == null) {
                        throw new IllegalArgumentException("DetectionType is illegal.");
                    }
                    DeviceInfo deviceInfo = AppDetector.this.loadDeviceInfo(address);
                    if (deviceInfo == null) {
                        return;
                    }
                    // In this branch only actionUuidCnt rises. For example, a stored
                    // "BROADCAST_ACTION_UUID":"2" becomes "3", and the ACL count is written back
                    // unchanged.
                    switch (detectionType) {
                        default: {
                            break;
                        }
                        case BROADCAST_ACTION_UUID: {
                            deviceInfo.actionUuidCnt++;
                            break;
                        }
                        case BROADCAST_ACL_CONNECTED: {
                            deviceInfo.aclConnectedCnt++;
                        }
                    }
                    AppDetector.this.saveDeviceInfo(deviceInfo);
                    return;
                }
            }
        }
    };
    /**
     * Addresses whose broadcasts are currently not counted, one set per action.
     */
    private Set<String> uuidDevices = new HashSet<String>();
    private Set<String> aclDevices = new HashSet<String>();

    /**
     * Registration uses whatever context is passed to the first getInstance call.
     */
    private AppDetector(Context context) {
        LogKind logKind = LogKind.START;
        this.prefs = context.getSharedPreferences("OHQAppDetector", Context.MODE_PRIVATE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        intentFilter.addAction("android.bluetooth.device.action.UUID");
        context.registerReceiver(this.receiver, intentFilter);
    }

    /**
     * Once the instance exists, the context argument of later calls is ignored.
     */
    public static synchronized AppDetector getInstance(Context context) {
        LogKind logKind = LogKind.START;
        if (instance == null) {
            instance = new AppDetector(context);
        }
        return instance;
    }

    /**
     * Returns null when the address has no stored entry. getInt coerces the numeric strings that
     * saveDeviceInfo writes. On a JSONException the error is logged and the partly filled record
     * is returned. For example, if only the ACL key is missing, actionUuidCnt is set and
     * aclConnectedCnt stays 0.
     */
    public final DeviceInfo loadDeviceInfo(String address) {
        LogKind logKind = LogKind.START;
        if (!this.prefs.contains(address)) {
            return null;
        }
        DeviceInfo deviceInfo = new DeviceInfo(address);
        try {
            JSONObject json = new JSONObject(this.prefs.getString(address, ""));
            deviceInfo.actionUuidCnt = json.getInt(DetectionType.BROADCAST_ACTION_UUID.name());
            deviceInfo.aclConnectedCnt = json.getInt(DetectionType.BROADCAST_ACL_CONNECTED.name());
        }
        catch (JSONException e) {
            Object[] logArgs = new Object[]{String.format("%s : %s, %s", new Object[]{e.getClass().getSimpleName(), e.getCause(), e.getMessage()})};
            OhqLog.logInfo("OHQAppDetector", LogKind.MESSAGE, logArgs);
        }
        return deviceInfo;
    }

    /**
     * Removing an address that is not in the set changes nothing. A null type throws
     * IllegalArgumentException.
     */
    public final void removeDetection(String address, DetectionType detectionType) {
        LogKind logKind = LogKind.START;
        if (detectionType == null) {
            throw new IllegalArgumentException("DetectionType is illegal.");
        }
        switch (detectionType) {
            default: {
                return;
            }
            case BROADCAST_ACTION_UUID: {
                synchronized (this.uuidDevices) {
                    this.uuidDevices.remove(address);
                    return;
                }
            }
            // This case has no body and falls out of the switch into the aclDevices block below.
            // Any other constant returns at default.
            case BROADCAST_ACL_CONNECTED: 
        }
        synchronized (this.aclDevices) {
            this.aclDevices.remove(address);
            return;
        }
    }

    /**
     * Both counts are stored as decimal strings, for example
     * {"BROADCAST_ACTION_UUID":"3","BROADCAST_ACL_CONNECTED":"0"}, and this replaces any earlier
     * entry for the address. apply writes the entry asynchronously. On a JSONException nothing is
     * written.
     */
    final void saveDeviceInfo(DeviceInfo deviceInfo) {
        LogKind logKind = LogKind.START;
        SharedPreferences.Editor editor = this.prefs.edit();
        JSONObject json = new JSONObject();
        try {
            json.put(DetectionType.BROADCAST_ACTION_UUID.name(), String.valueOf(deviceInfo.actionUuidCnt));
            json.put(DetectionType.BROADCAST_ACL_CONNECTED.name(), String.valueOf(deviceInfo.aclConnectedCnt));
        }
        catch (JSONException e) {
            Object[] logArgs = new Object[]{String.format("save End %s : %s, %s", new Object[]{e.getClass().getSimpleName(), e.getCause(), e.getMessage()})};
            OhqLog.logInfo("OHQAppDetector", LogKind.MESSAGE, logArgs);
            return;
        }
        editor.putString(deviceInfo.address, json.toString());
        editor.apply();
    }

    /**
     * Adding an address that is already present leaves the set unchanged. While an address is in
     * the set, the receiver skips it for that action.
     */
    public final void addDetection(String address, DetectionType detectionType) {
        LogKind logKind = LogKind.START;
        if (detectionType == null) {
            throw new IllegalArgumentException("DetectionType is illegal.");
        }
        switch (detectionType) {
            default: {
                return;
            }
            case BROADCAST_ACTION_UUID: {
                synchronized (this.uuidDevices) {
                    this.uuidDevices.add(address);
                    return;
                }
            }
            case BROADCAST_ACL_CONNECTED: 
        }
        synchronized (this.aclDevices) {
            this.aclDevices.add(address);
            return;
        }
    }

    public static final class DeviceInfo {
        public int actionUuidCnt = 0;
        public int aclConnectedCnt = 0;
        public String address;

        public DeviceInfo(String address) {
            this.address = address;
        }

        @Override
        public final String toString() {
            return "DeviceInfo{address='" + this.address + "', actionUuidCnt=" + this.actionUuidCnt + ", aclConnectedCnt=" + this.aclConnectedCnt + "}";
        }
    }

    /**
     * The constant names serve as switch cases and also as the JSON field names of stored records.
     * Renaming a constant makes older entries fail in getInt, which loadDeviceInfo logs.
     */
    protected static enum DetectionType {
        BROADCAST_ACTION_UUID,
        BROADCAST_ACL_CONNECTED
    }

}
