/*
 * Static helpers that check or request the runtime permissions and Bluetooth state this package
 * needs. The request methods go through a Fragment using the fixed request codes 89 for location
 * and 88 for audio, which the fragment's onRequestPermissionsResult must match. The check methods
 * take any Context and compare ContextCompat results with PERMISSION_GRANTED.
 */
package com.evdabex.ecg.record;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class PermissionHelper
{
    /**
     * The same two permissions that hasBluetoothPermissions requires on Android 12 and later.
     */
    public static final String[] BLUETOOTH_PERMISSIONS = {
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
    };

    public static void requestLocationPermission(Fragment fragment) {
        fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 89);
    }

    public static void requestAudioPermission(Fragment fragment) {
        fragment.requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 88);
    }

    public static boolean hasBluetoothPermissions(Context c) {
        // Below Android 12 these two permissions are not runtime permissions, so the check
        // short-circuits to true; from Android 12 on, both must be granted, and one missing gives
        // false.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) ||
                ((ContextCompat.checkSelfPermission(c, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(c, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED));

    }

    public static boolean hasLocationPermission(Context c) {
        return ContextCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

    }

    public static boolean hasAudioPermission(Context c) {
        return ContextCompat.checkSelfPermission(c, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isBluetoothEnabled(Context c) {
        BluetoothManager bluetoothManager = (BluetoothManager) c.getSystemService(Context.BLUETOOTH_SERVICE);
        // A device with no Bluetooth service or adapter yields null here, so the method returns
        // false instead of throwing.
        BluetoothAdapter bluetoothAdapter =
                bluetoothManager != null ? bluetoothManager.getAdapter() : null;

        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }
}
