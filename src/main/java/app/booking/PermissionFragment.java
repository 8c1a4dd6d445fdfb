/*
 * Requests whatever permissions of a group are still missing and reports the outcome.
 * ensurePermissions stores the group in pendingRequest and asks only for ungranted permissions,
 * under request code 1297. The result callback then either calls onPermissionResult with true or
 * shows a snackbar with the group's denial text. Denials are shown only as the snackbar, never
 * through onPermissionResult.
 */
package app.booking;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evdabex.telekardia.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base class for a Fragment to handle calls to ensurePermissions().
 */
public abstract class PermissionFragment extends Fragment implements PermissionResultListener {
    public AppUtils.PermissionGroup pendingRequest;

    public boolean ensurePermissions(AppUtils.PermissionGroup permissionGroup) {
        // Overwritten on each call, so a later request replaces the group an earlier pending
        // result will be reported against.
        pendingRequest = permissionGroup;
        List<String> requestedPermissions = new ArrayList<>();

        for (String permission : permissionGroup.getRequestedPermissions()) {
            if (ContextCompat.checkSelfPermission(requireActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                requestedPermissions.add(permission);
            }
        }

        if (!requestedPermissions.isEmpty()) {
            requestPermissions(requestedPermissions.toArray(new String[requestedPermissions.size()]), 1297);
            // false means a request is in flight and the answer arrives in
            // onRequestPermissionsResult. true means everything was already granted, and no
            // callback follows.
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode == 1297) {
            HashMap<String, Integer> deniedPermissions = new HashMap<>();
            int numDeniedPermissions = 0;
            // An empty grantResults array means the request was cancelled, so nothing is reported.
            if (grantResults.length == 0) {
                return;
            }
            for(int i = 0; i < grantResults.length; ++i) {
                int permissionResult = grantResults[i];
                if (permissionResult == PackageManager.PERMISSION_DENIED) {
                    deniedPermissions.put(permissions[i], permissionResult);
                    numDeniedPermissions++;
                }
            }
            // Success is reported only when every returned result is granted and a group is
            // pending. A single denial leads to the snackbar instead.
            if (numDeniedPermissions == 0) {
                if (pendingRequest != null) {
                    onPermissionResult(true, pendingRequest);
                }
            } else {
                if (pendingRequest != null) {
                    AppUtils.showSnackbar(requireContext(), getView().getRootView(), null, getString(pendingRequest.getDeniedDescriptionRes()), 2);
                }
            }
        }
    }
}
