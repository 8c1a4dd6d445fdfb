/*
 * Records one BLE connection attempt and turns it into a BundleRecord report. Callers fill the
 * public fields, add Trial entries to trials and set peripheral, timeline and result; toJson then
 * builds nested sections for params, trials, version, bootMs, connectCnt, peripheral, time and
 * result. toJson also writes back into the report: it renumbers trial ids, stores the peripheral
 * hash, and fills zero timeline fields from later ones. Apart from the returned record, it logs
 * selected values, build properties and app details through BleLog.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.zip.CRC32;

import records.BundleRecord;
import app.log.DeviceCrypto;
import ble.ieee.BaseValue;
import ble.ieee.ByteUtils;
import ble.ieee.DebugLog.LogKind;

// #region ConnectionReport
/*
 * 接続レポート
 */
class ConnectionReport {
    private static final String TAG = "m";

    // #region ConnectionReportインスタンス初期化
    String version;

    /**
     * Caller-supplied parameters, merged with extraParams in toJson.
     */
    Bundle params;

    /**
     * Merged after params, so on a duplicate key its value wins in the report.
     */
    Bundle extraParams;

    long bootMs;

    /**
     * Written to the report under the key connectCnt.
     */
    int connectCount;

    ConnectResult result;

    PeripheralInfo peripheral;

    /**
     * Kept in order; toJson numbers each entry by its position, starting at 1.
     */
    ArrayList<Trial> trials;

    Trial currentTrial;

    Timeline timeline;

    /**
     * Keys removed from the merged params before output, so blePinCode never reaches the report.
     */
    ArrayList<String> ignoredKeys;

    ConnectionReport() {
        this.version = "007_002_00003";
        this.params = null;
        this.extraParams = null;
        this.bootMs = 0;
        this.connectCount = 0;
        this.peripheral = new PeripheralInfo();
        this.trials = new ArrayList<>();
        this.currentTrial = null;
        this.timeline = new Timeline();
        this.result = new ConnectResult();
        this.ignoredKeys = new ArrayList<>(Arrays.asList("blePinCode"));
    }

    /**
     * PeripheralInfo
     * <p>
     * hash は seed と端末IDの CRC32 で生成する
     */
    // #region PeripheralInfo構造体

    public static final class PeripheralInfo {
        String firmwareRevision;

        String softwareRevision;

        String deviceName;

        /**
         * Combined with the device ID from context to produce hash in toJson.
         */
        String seed;

        /**
         * Overwritten by every toJson call, so any value set beforehand is lost.
         */
        String hash;

        long rssi;

        long connectTimeout;

        int bondStateCode;

        int connectionStateCode;

        /**
         * Needed for the device ID in the hash and for the app name and package logged by the
         * outer toJson; both steps run with null here.
         */
        Context context;

        public PeripheralInfo() {
            this.firmwareRevision = "";
            this.softwareRevision = "";
            this.deviceName = "";
            this.seed = "";
            this.hash = "";
            this.rssi = 0;
            this.connectTimeout = 0;
            this.bondStateCode = 0;
            this.connectionStateCode = 0;
            this.context = null;
        }

        /**
         * Maps the bond and connection codes to labels, computes hash, and returns a record of the
         * revisions, name, hash, rssi and both labels.
         */
        final BundleRecord toJson() {
            BundleRecord json = new BundleRecord();

            // Any code other than bonded, bonding or none becomes an empty string.
            String bondState =
                    this.bondStateCode == BluetoothDevice.BOND_BONDED ?
                            "Bonded" :
                            this.bondStateCode == BluetoothDevice.BOND_BONDING ?
                                    "Bonding" :
                                    this.bondStateCode == BluetoothDevice.BOND_NONE ?
                                            "None" :
                                            "";
            // Only connected and disconnected are named; other profile states, such as connecting,
            // give an empty string.
            String state =
                    this.connectionStateCode == BluetoothProfile.STATE_CONNECTED ?
                            "Connect" :
                            this.connectionStateCode == BluetoothProfile.STATE_DISCONNECTED ?
                                    "Disconnect" :
                                    "";
            byte[] buf;
            CRC32 crc32 = new CRC32();
            try {
                // The bytes hashed are the UTF-8 encoding of the seed followed directly by the
                // device ID; the default charset is used only if UTF-8 is rejected.
                buf = (this.seed + DeviceCrypto.getDeviceId(this.context))
                        .getBytes("UTF-8");
            } catch (UnsupportedEncodingException ex) {
                buf = (this.seed + DeviceCrypto.getDeviceId(this.context))
                        .getBytes(Charset.defaultCharset());
            }
            crc32.update(buf, 0, buf.length);
            // Formats the CRC as 8 zero-padded lowercase hex digits, so a CRC of 255 gives
            // 0x000000ff.
            this.hash = String.format("0x%08x", crc32.getValue());

            // #region
            json.putString(this.firmwareRevision, "firmwareRevision");
            json.putString(this.softwareRevision, "softwareRevision");
            json.putString(this.deviceName, "deviceName");
            json.putString(this.hash, "hash");
            json.putNumber(this.rssi, "rssi");
            json.putString(state, "connectionState");
            json.putString(bondState, "bondState");
            // #endregion

            BleLog.logMessage(TAG, LogKind.MESSAGE, "ble.peripheral.bondState is ", bondState, ".");

            return json;
        }
    }

    /*
     * Timeline構造体
     */

    static final class Timeline {
        /**
         * Written to the time section only when non-null.
         */
        Calendar timestamp;

        /**
         * The timeline fields are millisecond marks in one shared unit; toJson reports only their
         * differences.
         */
        long connectingAt;

        long connectedAt;

        long disconnectingAt;

        long disconnectedAt;

        Timeline() {
            this.timestamp = null;
            this.connectingAt = 0;
            this.connectedAt = 0;
            this.disconnectingAt = 0;
            this.disconnectedAt = 0;
        }
    }

    /*
     * ConnectResult構造体
     */
    public final class ConnectResult {
        int mode;

        String errorState;

        int gattStatusCode;

        long gattRetry;

        long advertise;

        BaseValue error;

        public ConnectResult() {
            this.mode = 0;
            this.errorState = "";
            this.gattStatusCode = 0;
            this.gattRetry = 0;
            this.advertise = 0;
            this.error = null;
        }
    }

    /*
     * Trialのサブのデータ構造
     */

    static final class Trial {
        /**
         * Reassigned to the 1-based list position each time the report is serialized.
         */
        int id;

        ApiCalls api;

        NotifyEvents notify;

        Timing time;

        ErrorInfo error;

        DeviceCount device;

        Trial() {
            this.id = 0;
            this.api = new ApiCalls();
            this.notify = new NotifyEvents();
            this.time = new Timing();
            this.error = new ErrorInfo();
            this.device = new DeviceCount();
        }

        /**
         * Counters for each Bluetooth API call made during this trial.
         */
        static final class ApiCalls {
            long connectGatt;

            long disconnect;

            long createBond;

            long cancelBond;

            long removeBond;

            long setPairingConfirmation;

            long setPin;

            long setPasskey;

            ApiCalls() {
                this.connectGatt = 0;
                this.disconnect = 0;
                this.createBond = 0;
                this.cancelBond = 0;
                this.removeBond = 0;
                this.setPairingConfirmation = 0;
                this.setPin = 0;
                this.setPasskey = 0;
            }
        }

        /**
         * Counters for each system notification received during this trial.
         */
        static final class NotifyEvents {
            long pairingRequest;

            long bondStateNone;

            long bonding;

            long bonded;

            long aclConnected;

            long aclDisconnected;

            long advertise;

            NotifyEvents() {
                this.pairingRequest = 0;
                this.bondStateNone = 0;
                this.bonding = 0;
                this.bonded = 0;
                this.aclConnected = 0;
                this.aclDisconnected = 0;
                this.advertise = 0;
            }
        }

        static final class Timing {
            long startMs;

            long connectedMs;

            long discoveredMs;

            long createdMs;

            Timing() {
                // Both marks start at the same monotonic millisecond value, so connectMs in the
                // report is 0 until startMs is set later.
                this.startMs = this.createdMs =
                        System.nanoTime() / 1000000;
                this.connectedMs = 0;
                this.discoveredMs = 0;
            }
        }

        static final class ErrorInfo {
            ArrayList<Integer> gattStatusCodes;

            String state;

            long errorCode;

            ErrorInfo() {
                this.gattStatusCodes = new ArrayList<>();
                this.state = "";
                this.errorCode = 0;
            }

            /**
             * Returns gattStatusCodes only when there are some, and errorCode with state only when
             * errorCode is non-zero; otherwise the record is empty.
             */
            final BundleRecord toJson() {
                BundleRecord json = new BundleRecord();

                if (this.gattStatusCodes.size() > 0) {
                    // Caps output at 100 codes: with 150 recorded, only the first 100 are written.
                    int[] codes =
                            new int[Math.min(this.gattStatusCodes.size(), 100)];
                    for (int k = 0; k < this.gattStatusCodes.size() && k < 100; k++) {
                        codes[k] = this.gattStatusCodes.get(k);
                    }
                    json.putIntArray(codes, "gattStatusCodes");
                }

                if (this.errorCode != 0) {
                    // Printed as 16 hex digits, so errorCode 1 becomes 0x0000000000000001.
                    json.putString(String.format("0x%016x", this.errorCode), "errorCode");
                    json.putString(this.state, "state");
                }

                return json;
            }
        }

        static final class DeviceCount {
            long pairedCount;

            long connectedCount;

            DeviceCount() {
                this.pairedCount = 0;
                this.connectedCount = 0;
            }
        }
    }
    // #endregion

    // #region toJson : レポートをjson出力
    final BundleRecord toJson() {
        BundleRecord json = new BundleRecord();

        // params
        Bundle allParams = new Bundle();
        // Either params bundle may be null; a missing one simply adds nothing.
        if (this.params != null) {
            allParams.putAll(this.params);
        }
        if (this.extraParams != null) {
            allParams.putAll(this.extraParams);
        }
        for (String k : this.ignoredKeys) {
            allParams.remove(k);
        }
        // The param list is left out when nothing remains after removing the ignored keys.
        if (allParams.size() > 0) {
            ArrayList<BundleRecord> paramsList =
                    ByteUtils.bundleToEntries(allParams, "key", "value");
            // Converts the entry list to a BundleRecord array, the form putList takes.
            json.putList(Arrays.asList(paramsList.toArray())
                            .toArray(new BundleRecord[paramsList.size()]),
                    "param");
        }

        // trials
        ArrayList<BundleRecord> trialList = new ArrayList<>();
        for (int i = 0; i < this.trials.size(); i++) {
            Trial trial = this.trials.get(i);
            // Ids follow list order, so removing or reordering trials changes every later id.
            trial.id = i + 1;

            BundleRecord trialRecord = new BundleRecord();
            trialRecord.putNumber(trial.id, "id");

            // api
            Trial.ApiCalls api = trial.api;

            // #region
            BundleRecord section = new BundleRecord();
            section.putNumber(api.connectGatt, "connectGatt");
            section.putNumber(api.disconnect, "disconnect");
            section.putNumber(api.createBond, "createBond");
            section.putNumber(api.cancelBond, "cancelBond");
            section.putNumber(api.removeBond, "removeBond");
            section.putNumber(api.setPairingConfirmation, "setPairingConfirmation");
            section.putNumber(api.setPin, "setPin");
            section.putNumber(api.setPasskey, "setPasskey");

            trialRecord.putRecord(section, "api");
            // #endregion

            // notify
            Trial.NotifyEvents notify = trial.notify;

            // #region
            section = new BundleRecord();
            section.putNumber(notify.pairingRequest, "pairingRequest");
            section.putNumber(notify.bondStateNone, "bondStateNone");
            section.putNumber(notify.bonding, "bonding");
            section.putNumber(notify.bonded, "bonded");
            section.putNumber(notify.aclConnected, "aclConnected");
            section.putNumber(notify.aclDisconnected, "aclDisconnected");
            section.putNumber(notify.advertise, "advatise");

            trialRecord.putRecord(section, "notify");
            // #endregion

            // time
            Trial.Timing time = trial.time;

            // #region
            section = new BundleRecord();
            // Time from trial creation to startMs.
            section.putNumber(time.startMs - time.createdMs, "connectMs");
            // Service discovery time is reported only once discoveredMs has been set, measured
            // from connectedMs.
            if (time.discoveredMs != 0) {
                section.putNumber(time.discoveredMs - time.connectedMs, "discoverServicesMs");
            }

            trialRecord.putRecord(section, "time");
            // #endregion

            // error
            section = trial.error.toJson();

            trialRecord.putRecord(section, "error");

            // device
            Trial.DeviceCount device = trial.device;

            // #region
            section = new BundleRecord();
            section.putNumber(device.pairedCount, "pairedNum");
            section.putNumber(device.connectedCount, "connectedNum");

            trialRecord.putRecord(section, "device");
            // #endregion

            // add
            trialList.add(trialRecord);
        }
        // The trials key is present only when at least one trial exists.
        if (trialList.size() > 0) {
            json.putList(Arrays.asList(trialList.toArray())
                            .toArray(new BundleRecord[trialList.size()]),
                    "trials");
        }

        // version
        // #region
        json.putString(this.version, "version");
        BleLog.logMessage(TAG, LogKind.MESSAGE, "ble.version is ", this.version, ".");
        // #endregion

        // bootMs
        // #region
        json.putNumber(this.bootMs, "bootMs");
        BleLog.logMessage(TAG, LogKind.MESSAGE, "ble.bootMs is ", this.bootMs, ".");
        // #endregion

        // connectCount
        // #region
        json.putNumber(this.connectCount, "connectCnt");
        BleLog.logMessage(TAG, LogKind.MESSAGE, "ble.connectCnt is ", this.connectCount, ".");
        // #endregion

        // #region
        PeripheralInfo peripheral = this.peripheral;
        // Also refreshes peripheral.hash as a side effect.
        BundleRecord section = peripheral.toJson();

        json.putRecord(section, "peripheral");
        // #endregion

        // timeline
        // #region
        Timeline timeline = this.timeline;
        section = new BundleRecord();
        if (timeline.timestamp != null) {
            section.putCalendar(timeline.timestamp, "timestamp");
        }
        // Total time is computed before the gaps are filled below, and only when both ends were
        // recorded.
        if (timeline.disconnectedAt != 0 && timeline.connectingAt != 0) {
            section.putNumber(timeline.disconnectedAt - timeline.connectingAt, "totalMs");
        }
        // Each zero mark is filled from the next later one, so a missing phase reports 0 ms
        // instead of a negative or huge span. With connectingAt 1000, connectedAt 0,
        // disconnectingAt 0 and disconnectedAt 5000, both middle marks become 5000, giving
        // connectingMs 4000, connectMs 0 and disconnectingMs 0. The filled values are written
        // back, so later calls see them.
        if (timeline.disconnectingAt == 0) {
            timeline.disconnectingAt = timeline.disconnectedAt;
        }
        if (timeline.connectedAt == 0) {
            timeline.connectedAt = timeline.disconnectingAt;
        }
        if (timeline.connectingAt == 0) {
            timeline.connectingAt = timeline.connectedAt;
        }
        section.putNumber(timeline.connectedAt - timeline.connectingAt, "connectingMs");
        section.putNumber(timeline.disconnectingAt - timeline.connectedAt, "connectMs");
        section.putNumber(timeline.disconnectedAt - timeline.disconnectingAt, "disconnectingMs");

        json.putRecord(section, "time");
        // #endregion

        // result
        // #region
        ConnectResult result = this.result;
        section = new BundleRecord();
        // Success needs a non-null error whose value is zero; a null error reports error.
        String status = "error";
        if (result.error != null) {
            if (result.error.isZero()) {
                status = "success";
            }
        }
        // Mode 0 means registration; every other value means authentication.
        String connectMode =
                result.mode == 0 ?
                        "registration" :
                        "authentication";
        String errCode =
                result.error != null ?
                        String.format("0x%016x", result.error.getValue()) :
                        "";
        section.putString(connectMode, "connectMode");
        BleLog.logMessage(TAG, LogKind.MESSAGE, "ble.result.connectMode is ", connectMode, ".");

        section.putString(status, "status");
        // The error code, state and GATT status are added only for a real, non-zero error.
        if (result.error != null) {
            if (!result.error.isZero()) {
                section.putString(errCode, "errorCode");
                BleLog.logMessage(TAG, LogKind.MESSAGE, "ble.result.errorCode is ", errCode, ".");

                section.putString(result.errorState, "errorState");
                BleLog.logMessage(TAG, LogKind.MESSAGE, "ble.result.errorState is ", result.errorState, ".");

                section.putNumber(result.gattStatusCode, "gattStatusCode");
            }
        }
        section.putNumber(result.gattRetry, "gattRetry");
        // Taken from the trials list, not from connectCount.
        section.putNumber(this.trials.size(), "trialCount");
        section.putNumber(result.advertise, "advertise");

        json.putRecord(section, "result");
        // #endregion

        BleLog.logMessage(TAG, LogKind.MESSAGE, "android.brand is ", Build.BRAND, ".");
        BleLog.logMessage(TAG, LogKind.MESSAGE, "android.device is ", Build.DEVICE, ".");
        BleLog.logMessage(TAG, LogKind.MESSAGE, "android.hardware is ", Build.HARDWARE, ".");
        BleLog.logMessage(TAG, LogKind.MESSAGE, "android.model is ", Build.MODEL, ".");
        BleLog.logMessage(TAG, LogKind.MESSAGE, "android.product is ", Build.PRODUCT, ".");
        BleLog.logMessage(TAG, LogKind.MESSAGE, "android.incremental is ", Build.VERSION.INCREMENTAL, ".");
        BleLog.logMessage(TAG, LogKind.MESSAGE, "android.release is ", Build.VERSION.RELEASE, ".");
        BleLog.logMessage(TAG, LogKind.MESSAGE, "android.sdk_int is ", Build.VERSION.SDK_INT, ".");

        String appName = "";
        String packageName = "";
        String versionName = null;
        PackageManager pacman = null;
        ApplicationInfo appinfo = null;
        // Without a context the app name and package stay empty.
        if (peripheral.context != null) {
            pacman = peripheral.context.getPackageManager();
            appinfo = peripheral.context.getApplicationInfo();
        }
        if (appinfo != null && pacman != null) {
            if (appinfo.loadLabel(pacman) != null) {
                appName = appinfo.loadLabel(pacman).toString();
            }
        }
        if (appinfo != null) {
            packageName = appinfo.packageName;
        }
        try {
            PackageInfo pi = null;
            if (pacman != null) {
                pi = pacman.getPackageInfo(packageName, 0);
            }
            // Stays null if the package lookup throws; becomes empty when no PackageManager is
            // available.
            versionName = pi != null ? pi.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        BleLog.logMessage(TAG, LogKind.MESSAGE, "app.name is ", appName, ".");
        BleLog.logMessage(TAG, LogKind.MESSAGE, "app.version is ", versionName, ".");
        BleLog.logMessage(TAG, LogKind.MESSAGE, "app.id is ", packageName, ".");
        // Logs the current uptime, unlike the stored bootMs.
        BleLog.logMessage(TAG, LogKind.MESSAGE, "device.bootMs is ", SystemClock.elapsedRealtime(), ".");

        return json;
    }
    // #endregion
}

// #endregion
