/*
 * Adapts an AppCompatActivity. Permission requests and rationale checks use ActivityCompat, and
 * SupportPermissionHelper shows its rationale dialog on the activity's support FragmentManager.
 */
package permission;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

class AppCompatActivityPermissionHelper extends SupportPermissionHelper<AppCompatActivity> {
    public AppCompatActivityPermissionHelper(AppCompatActivity host) {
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
    public FragmentManager getFragmentManager() {
        // The support manager is needed here because the compat rationale dialog is shown through
        // an androidx FragmentManager.
        return getHost().getSupportFragmentManager();
    }
}
