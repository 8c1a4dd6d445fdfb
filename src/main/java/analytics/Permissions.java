/*
 * Static permission checks built on ContextCompat.checkSelfPermission. Several results depend on
 * the device's SDK level, so the same call can test different permissions on different devices.
 */
package analytics;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

public class Permissions {
    public static int[] checkPermissions(Context context, String[] perms) {
        // Each slot matches the permission at the same index and holds PERMISSION_GRANTED (0) or
        // PERMISSION_DENIED (-1); an empty input gives an empty array.
        int[] grants = new int[perms.length];

        for (int i = 0; i < perms.length; i++) {
            grants[i] = ContextCompat.checkSelfPermission(context, perms[i]);
        }

        return grants;
    }

    public static boolean hasLocationPermission(Context ctx) {
        // From Android 12 (S) up, this returns the Bluetooth connect and scan result and never
        // checks location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return hasBluetoothPermissions(ctx);
        }
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasBluetoothPermissions(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions only from S on, so
            // earlier devices always pass.
            return true;
        }
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(ctx, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCoarseLocationPermission(Context ctx) {
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasFineLocationPermission(Context ctx) {
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasNotificationPermission(Context ctx) {
        // The test is strictly above S, so S itself takes the branch below, which reports whether
        // notifications are enabled for the app rather than a permission grant.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        }
        return NotificationManagerCompat.from(ctx).areNotificationsEnabled();
    }

    public static boolean hasRecordAudioPermission(Context ctx) {
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }
}
