/*
 * Receives the outcome of a permission group request, with the group it concerns.
 */
package app.booking;

import com.evdabex.telekardia.utils.AppUtils;

public interface PermissionResultListener {
    void onPermissionResult(boolean granted, AppUtils.PermissionGroup permissionGroup);
}
