/*
 * Shows a permission rationale in a platform DialogFragment. It finds its callbacks and builds its
 * dialog the same way as the AppCompat variant. It also keeps a stateSaved flag, set in
 * onSaveInstanceState, and showSafely refuses to show while either that flag or the manager
 * reports saved state. The dialog is a platform AlertDialog built from the activity.
 */
package app.dialog3;

import pub.devrel.easypermissions.EasyPermissions;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

public class RationaleDialogFragment extends DialogFragment {
  private EasyPermissions.PermissionCallbacks callbacks;
  private EasyPermissions.RationaleCallbacks listener;
  /**
   * Set to true in onSaveInstanceState and never reset by this class.
   */
  private boolean stateSaved = false;

  /**
   * The argument order is positive label, negative label, message, which differs from the
   * AppCompat factory.
   */
  public static RationaleDialogFragment newInstance(String positiveButton, String negativeButton, String rationaleMsg,
                                                    int theme, int requestCode, String[] permissions) {
    RationaleDialogFragment dialogFragment = new RationaleDialogFragment();
    Bundle args = new RationaleParams(positiveButton, negativeButton, rationaleMsg, theme, requestCode, permissions).toBundle();

    dialogFragment.setArguments(args);
    return dialogFragment;
  }

  public void showSafely(FragmentManager fragmentManager, String tag) {
    if(fragmentManager.isStateSaved()) {
      return;
    }

    // dont show() the dialog once this dialog fragment's state has been saved.
    if (stateSaved) {
      return;
    }

    super.show(fragmentManager, tag);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (getParentFragment() != null) {
      if (getParentFragment() instanceof EasyPermissions.PermissionCallbacks) {
        callbacks = (EasyPermissions.PermissionCallbacks) getParentFragment();
      }
      if ((getParentFragment() instanceof EasyPermissions.RationaleCallbacks)) {
        listener = (EasyPermissions.RationaleCallbacks) getParentFragment();
      }
    }

    // The context overrides any callback taken from the parent fragment.
    if(context instanceof EasyPermissions.PermissionCallbacks) {
      callbacks = (EasyPermissions.PermissionCallbacks)context;
    }

    if((context instanceof EasyPermissions.RationaleCallbacks)) {
      listener = (EasyPermissions.RationaleCallbacks) context;
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    this.setCancelable(false);
    RationaleParams params = new RationaleParams(getArguments());
    // Uses the callbacks captured in onAttach, which runs before this method.
    DialogClickHandler dialogClickHandler = new DialogClickHandler(this, params, callbacks, listener);
    return params.createAlertDialog(getActivity(), dialogClickHandler);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    callbacks = null;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The flag is set before the superclass saves state, so showSafely already refuses once saving
    // starts.
    this.stateSaved = true;
    super.onSaveInstanceState(outState);
  }
}
