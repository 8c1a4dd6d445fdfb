/*
 * Wraps the platform BLE scanner behind startScan and stopScan and forwards each result's device,
 * RSSI and raw advertisement bytes to a ScanResultCallback. create always returns the
 * NewApiScanner variant, which keeps one ScanCallback for the life of the object so the same
 * instance is passed to both start and stop. parseAdvertisement separately turns raw advertisement
 * bytes into a Bundle holding the first Complete Local Name under "localName" and the first
 * manufacturer-specific data under "MSD".
 */
package ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Bundle;

import ble.ieee.DebugLog;
import ble.ieee.LogSpec;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

abstract class BleScanner {
    // ログ制御用クラス
    private static  LogSpec logSpec = new LogSpec();

    /**
     * Always creates a NewApiScanner; no other subclass is chosen.
     */
    static synchronized BleScanner create(ScanResultCallback callback) {
        DebugLog.LogKind kind = DebugLog.LogKind.TRACE;
        return new BleScanner.NewApiScanner(callback);
    }
    abstract void startScan(final BluetoothAdapter adapter,
                            final List<ScanFilter> filters,
                            int scanMode);

    abstract void stopScan(final BluetoothAdapter adapter);

    protected static Bundle parseAdvertisement(final byte[] data) {
        DebugLog.LogKind kind = DebugLog.LogKind.TRACE;
        // A null input yields an empty bundle, so readers of "localName" or "MSD" simply find no
        // key.
        Bundle advertisementData = new Bundle();
        if (data == null)
            return advertisementData;

        int d;
        // Each advertising structure is one length byte, one type byte and length - 1 data bytes.
        // The loop stops at a zero length, at a length byte of 0x80 or more (negative as a Java
        // byte), or when a structure would run past the array. Example: {3, 0x09, 'A', 'B', 0}
        // reads length 3, type 0x09, name "AB", moves to index 4 and stops at the 0.
        for (int index = 0, length, type; (index < data.length && (d = data[index]) > 0)
                && (index + d + 1) <= data.length; index += length + 1) {
            length = d;
            // Reading index + 1 stays in bounds because the loop requires index + d + 1 <=
            // data.length with d at least 1.
            type = data[index + 1];
            switch (type) {
                case 0x09: // AD Type: Complete Local Name
                    // Only the first Complete Local Name is kept; later ones in the same data are
                    // ignored.
                    if (!advertisementData.containsKey("localName")) {
                        try {
                            advertisementData.putString("localName",
                                    new String(data, index + 2, length - 1,
                                            "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            BleLog.exception("BLEScanner", DebugLog.LogKind.MESSAGE, e, e.getMessage());
                        }
                    }
                    break;
                // -1 is the byte 0xFF as a signed Java byte; the copied range is the structure's
                // data bytes after the type byte.
                case -1: // AD Type: Manufacturing Specific Data
                    if (!advertisementData.containsKey("MSD")) {
                        advertisementData.putByteArray("MSD", Arrays.copyOfRange(
                                data, index + 2, index + 2 + length - 1));
                    }
                    break;
            }
        }

        DebugLog.LogKind endKind = DebugLog.LogKind.TRACE;
        return advertisementData;
    }

    interface ScanResultCallback {
        void onScanResult(BluetoothDevice bluetoothDevice, int rssi, byte[] data);
    }

    final static class NewApiScanner extends BleScanner {

        private ScanCallback scanCallback = null;

        /**
         * Starting at -1 means the first startScan with any mode other than -1 logs the mode;
         * later calls log only when the mode changes.
         */
        private int scanMode = -1;

        /**
         * ログ制御用のクラス
         */
        private LogSpec lock = new LogSpec();

        /**
         * コンストラクタ
         */
        NewApiScanner(final BleScanner.ScanResultCallback callback) {
            DebugLog.LogKind kind = DebugLog.LogKind.TRACE;
            // With a null callback, scanCallback stays null and that null is what the platform
            // start and stop calls receive.
            if(isSupported() && callback != null) {
                scanCallback = new ScanCallback() {
                    @Override
                    public final void onScanResult(int callbackType, ScanResult result) {
                        if (isSupported()) {
                            ScanRecord record = result.getScanRecord();
                            // A result without a scan record forwards null bytes, which
                            // parseAdvertisement turns into an empty bundle.
                            byte[] data = record == null ? null : record.getBytes();
                            callback.onScanResult(result.getDevice(), result.getRssi(), data);
                        }
                    }
                };
            }
        }

        private static  boolean isSupported() {
            DebugLog.LogKind kind = DebugLog.LogKind.TRACE;
            return true;
        }

        /**
         * スキャンを停止する
         * @param adapter BluetoothAdapter
         */
        @Override
        final void stopScan(final BluetoothAdapter adapter) {
            DebugLog.LogKind kind = DebugLog.LogKind.TRACE;
            if(! isSupported()) { return;
            }
            if (adapter == null) {
                return;
            }
            BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();
            // The platform matches a stop request to a running scan by its ScanCallback instance,
            // so the same field used in startScan is passed here.
            ScanCallback func = this.scanCallback;
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.stopScan(func);
            }
            else {
                BleLog.error("BLENewScanner", DebugLog.LogKind.MESSAGE, "bluetoothLeScanner is null.");
            }
        }

        @Override
        final void startScan(final BluetoothAdapter adapter, final List<ScanFilter> filters, int scanMode) {
            DebugLog.LogKind kind = DebugLog.LogKind.TRACE;
            if(! isSupported()) { return;
            }
            if(adapter == null) {
                return;
            }
            int bleScanMode;
            // Modes 0 and 1 select low power and balanced; 2 and every other value fall through to
            // low latency.
            switch (scanMode) {
                case 0:
                    bleScanMode = ScanSettings.SCAN_MODE_LOW_POWER;
                    break;
                case 1:
                    bleScanMode = ScanSettings.SCAN_MODE_BALANCED;
                    break;
                case 2:
                default:
                    bleScanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
            }

            // Only the last requested mode is remembered, for logging; it does not stop a scan
            // that is already running.
            if (this.scanMode != scanMode) {
                BleLog.message("BLENewScanner", DebugLog.LogKind.MESSAGE, "bleScanMode=", bleScanMode);
                this.scanMode = scanMode;
            }

            ScanSettings build = new ScanSettings.Builder().setScanMode(bleScanMode).build();
            BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null)
            {
                bluetoothLeScanner.startScan(filters, build, scanCallback);
            }
            else
            {
                BleLog.error("BLENewScanner", DebugLog.LogKind.MESSAGE, "bluetoothLeScanner is null.");
            }
        }

    }
}
