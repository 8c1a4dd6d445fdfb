/*
 * Adapts an androidx Fragment, routing permission requests and rationale checks through the
 * fragment itself so the results come back to it.
 */
package permission;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

class FragmentPermissionHelper extends SupportPermissionHelper<Fragment> {
    public FragmentPermissionHelper(Fragment host) {
        super(host);
    }

    @Override
    public void requestPermissions(int code, String... perms) {
        getHost().requestPermissions(perms, code);
    }

    @Override
    public Context getContext() {
        // Returns the hosting activity, which is null while the fragment is detached.
        return getHost().getActivity();
    }

    @Override
    public boolean shouldShowRationale(String perm) {
        return getHost().shouldShowRequestPermissionRationale(perm);
    }

    @Override
    public FragmentManager getFragmentManager() {
        // The child manager makes this fragment own the rationale dialog.
        return getHost().getChildFragmentManager();
    }
}
