/*
 * Asks the user to confirm revoking Google Fit access and performs the revoke. The negative
 * button, labelled as confirm, calls signOut. That shows a progress dialog and revokes access
 * through the sign-in client from GoogleFitRepository; when the revoke completes, a toast reports
 * any failure, the host is notified and the dialog closes. The positive button, labelled as
 * cancel, and cancelling the dialog both only notify a host that implements FragmentCallback
 * through showFragment(this).
 */
package com.evdabex.aliveecg;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.Task;

import com.evdabex.telekardia.utils.AppUtils;

import app.util2.FragmentCallback;
import app.util2.GoogleFitRepository;

public class SignOutDialogFragment extends DialogFragment {
    private ProgressDialog progressDialog;

    private void dismissSelf() {
        // Allows dismissing even after the host has saved its state, since the revoke may complete
        // late.
        dismissAllowingStateLoss();
    }

    private void signOut() {
        final Activity activity = getActivity();

        progressDialog = ProgressDialog.show(getActivity(), null, getString(StringResources.revokeAccessProgress));

        if (activity != null) {
            final SignOutDialogFragment dialog = this;
            final Task<Void>            task   = GoogleFitRepository.INSTANCE.buildSignInClient(activity)
                                                                             .revokeAccess();

            // Registering with the activity scopes the listener to that activity's lifetime.
            task.addOnCompleteListener(activity,
                    task1 -> dialog.onSignOutComplete(activity, task1));
        }
    }

    private void onSignOutComplete(final Activity activity, final Task<Void> task) {
        if (!task.isSuccessful()) {
            Toast.makeText(activity, StringResources.revokeAccessFailed, Toast.LENGTH_SHORT)
                    .show();
        }

        // progressDialog was set in signOut before the task started, so it is non-null whenever
        // this runs.
        progressDialog.dismiss();

        if (activity instanceof FragmentCallback) {
            ((FragmentCallback)activity).showFragment(this);
        }

        dismissSelf();
    }

    private void notifyListenerDismissed(DialogInterface dialog, int which) {
        final FragmentActivity activity = getActivity();
        if (activity instanceof FragmentCallback) {
            ((FragmentCallback) activity).showFragment(this);
        }
    }

    private void onSignOutConfirmed(DialogInterface dialog, int which) {
        signOut();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        final FragmentActivity activity = getActivity();
        if (activity instanceof FragmentCallback) {
            ((FragmentCallback)activity).showFragment(this);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final SignOutDialogFragment dialog = this;
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), StyleResources.dialogTheme)
                .setMessage(StringResources.revokeAccessText)
                .setTitle(StringResources.revokeAccessDetail)
                .setPositiveButton(StringResources.revokeAccessCancelButton,
                        (dialogInterface, which) -> dialog.notifyListenerDismissed(dialogInterface, which));

        // The confirm label sits on the negative button; this is the only path that revokes
        // access.
        builder.setNegativeButton(StringResources.revokeAccessConfirmButton,
                (dialogInterface, which) -> dialog.onSignOutConfirmed(dialogInterface, which));

        final AlertDialog result = builder.create();
        AppUtils.styleDialog(result);
        return result;
    }
}
