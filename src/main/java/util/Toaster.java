package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evdabex.aliveecg.R;

/**
 * Short notices to the user from the Bluetooth layer, shown on the main thread.
 */
public final class Toaster {

    private Toaster() { }

    public static void showBluetoothOff(Context context) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context, R.string.bluetoothOffMessage, Toast.LENGTH_SHORT).show());
    }
}
