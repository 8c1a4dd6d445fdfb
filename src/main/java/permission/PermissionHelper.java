package permission;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Abstracts some of the differences between Activity, Fragment, and the support
 * library versions of each.
 */
public abstract class PermissionHelper<T> {

    private T host;

    public PermissionHelper(T host) {
        this.host = host;
    }

    /**
     * Plain activities use the framework fragment manager for the rationale dialog. AppCompat
     * activities use the support manager through SupportPermissionHelper.
     */
    public static PermissionHelper<? extends Activity> forActivity(Activity host) {
        if(host instanceof AppCompatActivity) {
            return new AppCompatActivityPermissionHelper((AppCompatActivity) host);
        } else {
            return new ActivityPermissionHelper(host);
        }
    }

    public static PermissionHelper<Fragment> forFragment(Fragment host) {
        return new FragmentPermissionHelper(host);
    }

    /**
     * Request permissions immediately, <b>without</b> a rationale.
     */
    public abstract void requestPermissions(int code, String... permissions);
    /**
     * Get the Android context
     */
    public abstract Context getContext();
    /**
     * Checks if a rationale should be shown for the permission.
     */
    public abstract boolean shouldShowRationale(String perm);
    /**
     * Show a rationale.
     */
    public abstract void showRationale(String rationaleMsg, String posBtnLabel, String negBtnLabel, int theme, int code, String... perms);

    /**
     * Checks if the given permission is permanently denied.
     * @param perm given permission.
     */
    public boolean isPermanentlyDenied(String perm) {
        // This is only the negation of shouldShowRationale. Android also returns false before the
        // first request and once a permission is granted, so those cases count as permanently
        // denied too.
        return !shouldShowRationale(perm);
    }

    /**
     * Checks if list of permissions has any permanently denied permission.
     *
     * @param perms given permissions list.
     * @return True if at least one permission is permanently denied,
     * otherwise false.
     */
    public boolean hasPermanentlyDenied(List<String> perms) {
        // Stops at the first match. An empty list returns false.
        for (String perm : perms) {
            if (isPermanentlyDenied(perm)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check if some permission needs display rationale.
     *
     * @param perms permissions list.
     * @return True if some permission need display rationale,
     * otherwise false.
     */
    private boolean hasRationale(String... perms) {
        // With no permissions this returns false, so requestWithRationale requests directly.
        for (String perm : perms) {
            if (shouldShowRationale(perm)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shows a rationale if any permission needs one, otherwise requests the permissions directly.
     */
    public void requestWithRationale(String rationaleMsg, String posBtnLabel, String negBtnLabel, int theme, int code, String... perms) {
        // If any one permission needs a rationale, the dialog is shown for the whole set under the
        // same request code.
        if (hasRationale(perms)) {
            showRationale(rationaleMsg, posBtnLabel, negBtnLabel, theme, code, perms);
        } else {
            requestPermissions(code, perms);
        }
    }


    /**
     * Get the host.
     */
    public T getHost() {
        return host;
    }
}
