/*
 * A base activity that gives subclasses progress and error dialogs, event logging, and an
 * isOffline flag kept up to date by a connectivity broadcast receiver. The receiver is created in
 * onCreate, registered in onResume, and unregistered in onPause and onDestroy, so the flag only
 * changes while the activity is in the foreground. onCreate also reports a tap on an appointment
 * notification to the event tracker when the launch intent carries the needed extras and a session
 * exists. At most one progress dialog is held; showing another dismisses the current one first.
 */
package app.attrs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.booking.dialog.InfoDialogFragment;
import app.booking.dialog.ProgressDialogFragment;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.utils.EventTracker;

import timber.log.Timber;

import java.util.HashMap;

public class BaseDialogActivity extends AppCompatActivity {
  private InfoDialogFragment errorDialog;
  private ProgressDialogFragment progressDialog;
  /**
   * Starts false and stays false until the first connectivity broadcast arrives after registration
   * in onResume.
   */
  protected boolean isOffline = false;
  private ConnectivityReceiver connectivityReceiver;

  private class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      ConnectivityManager connectivityManager =
          (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

      // Only a null active network counts as offline; any non-null network info sets the flag back
      // to online.
      if (activeNetworkInfo == null) {
        isOffline = true;
      } else {
        isOffline = false;
      }
    }
  }

  private void handleNotificationIntent() {
    Intent intent = getIntent();
    String notificationType = getIntent().getStringExtra("arg_notification_type");
    String notificationId = intent.getStringExtra("arg_appointment_id");
    boolean notificationFromTap =
        intent.getBooleanExtra("arg_notification_from_tab", false);

    // Tracking needs all of these: the tap flag, an appointment id, a notification type and a live
    // session; if any is missing, nothing is logged.
    if (!notificationFromTap || notificationId == null || notificationType == null
        || AppointmentManager.getInstance().getSession() == null)
      return;

    // Local reminders are tracked under a fixed event name instead of the notification type
    // carried in the intent.
    String event = intent.getBooleanExtra("arg_notification_from_local", false)
        ? "LOCAL_NOTIFICATION_REMINDER" : notificationType;

    EventTracker.trackAppointmentNotification(false, event, notificationId);
  }

  public void dismissProgressDialog() {
    // While the activity is finishing, nothing is dismissed and the field keeps its dialog, so
    // showProgressDialog then reuses that same fragment.
    if (this.progressDialog != null && !this.isFinishing()) {
      // Allowing state loss avoids the exception a normal dismiss raises after the activity has
      // saved its state.
      this.progressDialog.dismissAllowingStateLoss();
      this.progressDialog = null;
    }
  }

  public void logEvent(String eventName, HashMap<String, Object> attributes) {
    EventTracker.trackEvent(eventName, attributes);
  }

  public void showErrorDialog(String flow, String code, String title, String summary) {
    Timber.d("show error dialog");
    this.errorDialog = InfoDialogFragment.newInstance(flow, code, title, summary);
    this.errorDialog.show(getSupportFragmentManager(), "ERROR_DIALOG");
  }

  public void showProgressDialog(String title, String message, String extra) {
    Timber.d("show progress dialog");
    // After this dismiss the field is null, unless the activity is finishing, in which case the
    // old fragment falls through to the visibility check below.
    if (this.progressDialog != null) {
      dismissProgressDialog();
    }
    if (this.progressDialog == null) {
      this.progressDialog = ProgressDialogFragment.Companion.newInstance(title);
    }
    // Guards against adding the same fragment twice, which the fragment manager rejects.
    if (!this.progressDialog.isVisible() && !this.progressDialog.isAdded()) {
      this.progressDialog.show(getSupportFragmentManager(), "ProgressDialog");
    }
  }

  public void showProgressMessage(String message) {
    showProgressDialog(message, null, null);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.connectivityReceiver = new ConnectivityReceiver();
    handleNotificationIntent();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (this.connectivityReceiver != null) {
      try {
        // Unregistering a receiver that is not registered throws, for example in onDestroy after
        // onPause has already removed it; the exception is swallowed.
        unregisterReceiver(this.connectivityReceiver);
      } catch (Exception ignored) {
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    if (this.connectivityReceiver != null) {
      try {
        unregisterReceiver(this.connectivityReceiver);
      } catch (Exception ignored) {
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    // On Android 13 and later the receiver is registered as not exported, so other apps cannot
    // deliver broadcasts to it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(this.connectivityReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(this.connectivityReceiver, intentFilter);
    }
  }
}
