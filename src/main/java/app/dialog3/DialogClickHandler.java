/*
 * Handles clicks on a permission rationale dialog. The positive button reports acceptance and then
 * requests the permissions through the host. Any other button reports the refusal and passes every
 * requested permission to onPermissionsDenied. The host is fixed at construction: the platform
 * fragment's activity, or for the AppCompat fragment its parent fragment, falling back to its
 * activity. Either callback may be null and is then skipped.
 */
package app.dialog3;

import pub.devrel.easypermissions.EasyPermissions;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import java.util.Arrays;

import pub.devrel.easypermissions.helper.PermissionHelper;

class DialogClickHandler implements DialogInterface.OnClickListener {
  /**
   * Declared as Object because it holds either a Fragment or an Activity; onClick checks which one
   * at click time.
   */
  private Object host;
  private RationaleParams request;
  private EasyPermissions.PermissionCallbacks callbacks;
  private EasyPermissions.RationaleCallbacks listener;

  DialogClickHandler(
      RationaleDialogFragment host,
      RationaleParams request,
      EasyPermissions.PermissionCallbacks callbacks,
      EasyPermissions.RationaleCallbacks listener) {
    this.host = host.getActivity();
    this.request = request;
    this.callbacks = callbacks;
    this.listener = listener;
  }

  DialogClickHandler(
      RationaleAppCompatDialogFragment host,
      RationaleParams request,
      EasyPermissions.PermissionCallbacks callbacks,
      EasyPermissions.RationaleCallbacks listener) {
    // A parent fragment is preferred, so a dialog nested in a fragment makes its request from that
    // fragment rather than from the activity.
    this.host =
        host.getParentFragment() != null ? host.getParentFragment() : host.getActivity();
    this.request = request;
    this.callbacks = callbacks;
    this.listener = listener;
  }

  private void notifyPermissionsDenied() {
    if (this.callbacks != null) {
      // Every permission in the request is reported as denied, not only some of them.
      this.callbacks.onPermissionsDenied(this.request.requestCode, Arrays.asList(this.request.permissions));
    }
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    int requestCode = this.request.requestCode;
    // -1 is the positive button
    if (which == -1) {
      String[] permissions = this.request.permissions;
      if (this.listener != null) {
        this.listener.onRationaleAccepted(requestCode);
      }

      // A host that is neither type, such as null when getActivity returned nothing, reaches the
      // RuntimeException below.
      if (this.host instanceof Fragment) {
        PermissionHelper.newInstance((Fragment) this.host).directRequestPermissions(requestCode, permissions);
      } else {
        if (!(this.host instanceof Activity)) {
          throw new RuntimeException("Host must be an Activity or Fragment!");
        }
        PermissionHelper.newInstance((Activity) this.host).directRequestPermissions(requestCode, permissions);
      }
    } else {
      if (this.listener != null) {
        this.listener.onRationaleDenied(requestCode);
      }
      this.notifyPermissionsDenied();
    }
  }
}
