/*
 * Shows a permission rationale as an AppCompat dialog fragment. newInstance stores the texts and
 * the request in the fragment's arguments, so they survive recreation. onAttach collects the
 * callbacks, onCreateDialog rebuilds the params from the arguments and wires them to a
 * DialogClickHandler, and onDetach drops both callbacks. Because onAttach runs before
 * onCreateDialog, the handler gets the callbacks found at attach time.
 */
package app.dialog3;

import pub.devrel.easypermissions.EasyPermissions;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

public class RationaleAppCompatDialogFragment extends AppCompatDialogFragment {
  private EasyPermissions.PermissionCallbacks callbacks;
  private EasyPermissions.RationaleCallbacks listener;

  /**
   * The rationale message comes first here, unlike RationaleDialogFragment.newInstance, where it
   * follows the two button labels.
   */
  public static RationaleAppCompatDialogFragment newInstance(String rationaleMsg,
                                                             String positiveButton, String negativeButton,
                                                             int theme, int requestCode, String[] permissions) {
    RationaleAppCompatDialogFragment dialogFragment = new RationaleAppCompatDialogFragment();
    Bundle args = new RationaleParams(positiveButton, negativeButton, rationaleMsg, theme, requestCode, permissions).toBundle();
    dialogFragment.setArguments(args);
    return dialogFragment;
  }

  /**
   * Skips showing once the manager has saved its state, because committing the show transaction
   * then would throw.
   */
  public void showSafely(FragmentManager fragmentManager, String tag) {
    if(fragmentManager.isStateSaved()) {
      return;
    }
    show(fragmentManager, tag);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (getParentFragment() != null) {
      if (getParentFragment() instanceof EasyPermissions.PermissionCallbacks) {
        callbacks = (EasyPermissions.PermissionCallbacks) getParentFragment();
      }
      if ((getParentFragment() instanceof EasyPermissions.RationaleCallbacks)){
        listener = (EasyPermissions.RationaleCallbacks) getParentFragment();
      }
    }
    // The context is checked after the parent fragment, so when both implement an interface the
    // context wins.
    if(context instanceof EasyPermissions.PermissionCallbacks) {
      callbacks = (EasyPermissions.PermissionCallbacks)context;
    }

    if((context instanceof EasyPermissions.RationaleCallbacks))
    {
      listener = (EasyPermissions.RationaleCallbacks)context;
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The dialog cannot be cancelled, so it closes only through a button and the handler always
    // runs.
    this.setCancelable(false);
    RationaleParams params = new RationaleParams(getArguments());
    DialogClickHandler dialogClickHandler = new DialogClickHandler(this, params, callbacks, listener);
    return params.createAppCompatDialog(getContext(), dialogClickHandler);
  }

  /**
   * Clearing the callbacks keeps the fragment from holding a detached host.
   */
  @Override
  public void onDetach() {
    super.onDetach();
    callbacks = null;
    listener = null;
  }
}
