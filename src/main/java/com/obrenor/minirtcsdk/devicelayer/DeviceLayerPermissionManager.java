/*
 * Checks runtime permissions with ContextCompat and records the outcome in a
 * DeviceLayerPermissionResult. The static essential check covers four audio and network
 * permissions. The instance method maps an EPermissionType to CAMERA or RECORD_AUDIO. Both use
 * updateResultForPermission, which sets the success flag and adds each denied permission to the
 * result's missing list.
 */
package com.obrenor.minirtcsdk.devicelayer;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * Permission manager which checks the runtime permissions used by the sdk
 */
public class DeviceLayerPermissionManager {

    private static String TAG = DeviceLayerPermissionManager.class.getCanonicalName();

    private final Context context;

    DeviceLayerPermissionManager(Context context) {
        // Keeps the application context so the manager does not hold onto the caller's context.
        this.context = context.getApplicationContext();
    }


    /** Essential are check for the basic sdk/app perform, missing permissions */
    public static DeviceLayerPermissionResult checkEssentialPermissions(final Context context)
    {
        DeviceLayerPermissionResult result = new DeviceLayerPermissionResult();

        // All four permissions are checked even after one fails, so the missing list names every
        // denied permission.
        updateResultForPermission(context, result, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        updateResultForPermission(context, result, Manifest.permission.ACCESS_NETWORK_STATE);
        updateResultForPermission(context, result, Manifest.permission.ACCESS_WIFI_STATE);
        updateResultForPermission(context, result, Manifest.permission.CHANGE_WIFI_STATE);

        return result;
    }

    /** Updating the result */
    public static void updateResultForPermission(Context context, DeviceLayerPermissionResult result, String permission) {
        int granted = ContextCompat.checkSelfPermission(context, permission);
        boolean success = granted == PackageManager.PERMISSION_GRANTED;
        // The flag is computed before the add, so one failure keeps it false from then on.
        // Example: granted, denied, granted gives true, then false (the list gets the denied
        // permission), then false because the list is no longer empty.
        result.setSuccess(success && result.getMissingPermissions().isEmpty());
        if (!success) {
            result.getMissingPermissions().add(permission);
        }

    }

    /** Checking for for permissions which may be required by the app for optional features */
    public DeviceLayerPermissionResult hasPermissions(EPermissionType permissionType)
    {
        DeviceLayerPermissionResult result = new DeviceLayerPermissionResult();

        switch (permissionType) {
            case VIDEO_PERMISSION:
                updateResultForPermission(context,result,Manifest.permission.CAMERA);
                break;
            case AUDIO_PERMISSION:
                updateResultForPermission(context,result,Manifest.permission.RECORD_AUDIO);
                break;
            default:
                // An unrecognised type is only logged, and the result comes back as constructed,
                // with no permission checked.
                Log.d(TAG,"hasPermissions "+permissionType+" unknown");
        }
        return result;

    }
}
