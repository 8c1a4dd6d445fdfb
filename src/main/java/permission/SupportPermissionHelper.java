/*
 * Shows the rationale dialog for androidx hosts on the FragmentManager that the subclass returns,
 * and leaves requests and rationale checks to the subclass.
 */
package permission;

import android.util.Log;

import androidx.fragment.app.FragmentManager;

import app.dialog3.RationaleAppCompatDialogFragment;

public abstract class SupportPermissionHelper<T> extends PermissionHelper<T> {

    public SupportPermissionHelper(T host) {
        super(host);
    }

    @Override
    public void showRationale(String rationaleMsg, String posBtnLabel, String negBtnLabel, int theme, int code, String... perms) {
        FragmentManager manager = getFragmentManager();

        // The tag lookup stops a second dialog from stacking on one that is already shown.
        if (manager.findFragmentByTag("RationaleDialogFragmentCompat") instanceof RationaleAppCompatDialogFragment) {
            Log.d("BSPermissionsHelper", "Found existing fragment, not showing rationale.");
        } else {
            RationaleAppCompatDialogFragment.newInstance(rationaleMsg, posBtnLabel, negBtnLabel, theme, code, perms).showSafely(
                    manager, "RationaleDialogFragmentCompat");
        }
    }

    /**
     * Activity subclasses return the support manager, and fragments return their child manager.
     */
    public abstract FragmentManager getFragmentManager();
}
