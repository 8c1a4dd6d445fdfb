/*
 * Adapts a platform Activity to PermissionHelper. Requests and rationale checks go through
 * ActivityCompat, and the rationale dialog is shown with the Activity's framework FragmentManager.
 */
package permission;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import app.dialog3.RationaleDialogFragment;

class ActivityPermissionHelper extends PermissionHelper<Activity> {

    public ActivityPermissionHelper(Activity host) {
        super(host);
    }

    @Override
    public void requestPermissions(int code, String... perms) {
        ActivityCompat.requestPermissions(getHost(), perms, code);
    }

    @Override
    public Context getContext() {
        return getHost();
    }

    @Override
    public boolean shouldShowRationale(String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getHost(), perm);
    }

    @Override
    public void showRationale(String rationaleMsg, String posBtnLabel, String negBtnLabel, int theme, int code, String... perms) {
        FragmentManager manager = getHost().getFragmentManager();

        // A dialog already under this tag blocks a second one, so repeated calls while it is
        // visible show nothing new.
        if (manager.findFragmentByTag("RationaleDialogFragment") instanceof RationaleDialogFragment) {
            Log.d("ActPermissionHelper", "Found existing fragment, not showing rationale.");
        } else {
            // The argument order differs from the support helper: here the button labels come
            // before the message.
            RationaleDialogFragment.newInstance(posBtnLabel, negBtnLabel, rationaleMsg, theme, code, perms).showSafely(manager, "RationaleDialogFragment");
        }
    }
}
