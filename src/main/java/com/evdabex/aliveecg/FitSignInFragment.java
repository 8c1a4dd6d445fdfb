package com.evdabex.aliveecg;

import app.util2.FragmentCallback;
import app.util2.GoogleFitRepository;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.Permissions;

import app.webapp.WebAppService;

import com.evdabex.sync.AccountHelper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataType;
import com.google.gson.JsonObject;

import logging.Logger2;

import java.lang.ref.WeakReference;

/**
 * Abstract fragment superclass to handle Google Fit sign in.
 */
@SuppressWarnings("unused")
public abstract class FitSignInFragment extends DialogFragment {
    public static final String TAG = "d";

    /**
     * Takes a one-use auth code obtained during Google Fit sign-in
     * and passes it to our server.
     */
    private static class AuthCodeUploadTask extends AsyncTask<String, Void, Boolean> {
        /**
         * A weak reference, so the task does not keep a destroyed fragment alive.
         */
        private final WeakReference<FitSignInFragment> fragmentRef;

        AuthCodeUploadTask(FitSignInFragment fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
        }

        @SuppressWarnings("SpellCheckingInspection")
        @Override
        protected Boolean doInBackground(String... argStringArr) {
            boolean authCodePostSucceeded = true;
            String authCode = argStringArr[0];

            FitSignInFragment fragment = fragmentRef.get();
            // A missing fragment or activity counts as a failed post.
            if(fragment == null) { return false; }
            Activity context = fragment.getActivity();
            if(context == null) {return false; }

            JsonObject grantJson = new JsonObject();
            grantJson.addProperty("authorization_grant", authCode);
            try {
                // Any exception counts as failure; only its message is logged.
                WebAppService.getInstance()
                        .humanService()
                        .googleFit(AccountHelper.findAccount(context).getAuthToken(), grantJson);
            } catch (Exception e) {
                authCodePostSucceeded = false;
                Logger2.error("Error POSTing auth code: %s", e.getMessage());
            }
            return authCodePostSucceeded;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // After cancel, the fragment is left untouched here.
            if (isCancelled()) { return; }

            FitSignInFragment fragment = fragmentRef.get();
            if(fragment == null) { return; }

            Activity context = fragment.getActivity();
            if (context == null) { return; }

            boolean successfulPost = aBoolean;
            if (successfulPost) {
                // A successful post ends the Fit step: it stores the "do not ask again" flag and
                // dismisses the fragment.
                fragment.skipFitAndDismiss();
            } else {
                fragment.showSignInErrorDialog(null);
            }

            // Clearing uploadTask lets a later upload start. This line is reached only when both
            // the fragment and its activity still exist.
            fragment.uploadTask = null;
            if(fragment.progressDialog != null) {
                fragment.progressDialog.dismiss();
                fragment.progressDialog = null;
            }
        }

        @Override
        protected void onCancelled() {
            FitSignInFragment fragment = fragmentRef.get();
            if(fragment == null) { return; }
            else { fragment.uploadTask = null; }
            if(fragment.progressDialog != null) {
                fragment.progressDialog.dismiss();
                fragment.progressDialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            FitSignInFragment fragment = fragmentRef.get();
            if(fragment == null) { return; }

            Activity context = fragment.getActivity();
            if(context == null) { return; }

            // The dialog is not cancelable; onPostExecute or onCancelled closes it.
            fragment.progressDialog = new ProgressDialog(context, ThemeStyleIds.progressDialogTheme);
            fragment.progressDialog
                    .setMessage(fragment.getString(StringResources.uploadingFitAuthCode));
            fragment.progressDialog
                    .setIndeterminate(true);
            fragment.progressDialog
                    .setCancelable(false);
            fragment.progressDialog.show();
        }
    }


    private ProgressDialog progressDialog;
    private AuthCodeUploadTask uploadTask;



    public FitSignInFragment() {
        super();
    }

    /**
     * Posts an auth code to our server.  This functions asynchronously and will
     * display an "in progress" dialog until the web service call has completed.
     * @param authCode a one-time-use token obtained during Google Fit sign-in.
     */
    private void uploadAuthCode(String authCode) {
        // At most one upload runs at a time. Calls made while one is pending are dropped.
        if (uploadTask == null) {
            uploadTask = new AuthCodeUploadTask(this);
            uploadTask.execute(authCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.debug("onActivityResult: For request %d and result %d, data is %s",
                requestCode, resultCode, data);
        // log all extras
        if (data != null && data.getExtras() != null) {
            for(String key : data.getExtras().keySet()) {
                Logger2.debug("Extra: %s -> %s",
                        key, data.getExtras().get(key));
            }
        }

        // 55 is the request code that handleConnect passes with the sign-in intent.
        if (requestCode == 55 && resultCode == Activity.RESULT_OK) {
            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (getActivity() != null && (signInResult != null) && signInResult.isSuccess()) {
                GoogleFitRepository repo = GoogleFitRepository.INSTANCE;
                // The account is read from the repository, not from signInResult.
                GoogleSignInAccount acct = repo.getSignInAccount(getActivity());
                // Without a server auth code nothing is uploaded, but the heart-rate recording
                // subscription below still starts.
                if (acct.getServerAuthCode() != null) {
                    // Exchange auth code for api token
                    uploadAuthCode(acct.getServerAuthCode());
                }
                Fitness.getRecordingClient(getActivity(), acct)
                        .subscribe(DataType.TYPE_HEART_RATE_BPM)
                        .addOnFailureListener(repo::recordException);
            } else {
                // Also reached when the sign-in result is missing or unsuccessful. It is only
                // reported; no error dialog is shown.
                GoogleFitRepository.INSTANCE.recordException(new Exception("AbsLoginFragment: onActivityResult- getActivity() is null"));
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        AppUtils.styleDialog(dialog);
        return dialog;
    }

    /**
     * Notifies the host activity, if it is a {@link FragmentCallback}.
     * @param dialog The dialog that is being dismissed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The host's showFragment receives this fragment on every dismiss, before the superclass
        // handles it.
        FragmentActivity parentActivity = getActivity();
        if (parentActivity instanceof FragmentCallback)
            ((FragmentCallback) parentActivity).showFragment(this);
        super.onDismiss(dialog);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays might be empty.
        switch (requestCode) {
            // 66 is the request code used by requestFitPermissions. An empty grantResults leaves
            // anyDenied false, so handleConnect runs, checks permissions again and asks again if
            // they are missing.
            case 66: {
                boolean anyDenied = false;
                for (int permissionResult : grantResults) {
                    // If permission denied, flag it.
                    if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                        anyDenied = true;
                        break;
                    }
                }
                if (!anyDenied) {
                    handleConnect();
                }
            }
            break;
        }
    }

    @Override
    public void onStop() {
        if (uploadTask != null) {
            // A cancelled task skips onPostExecute, so no error dialog or fragment dismiss follows from it.
            uploadTask.cancel(false);
            uploadTask = null;
        }
        super.onStop();
    }

    /**
     * Requests the permissions needed for Google Fit.
     */
    public void requestFitPermissions() {
        String permission_list [];
        // Below Android 10, ACTIVITY_RECOGNITION is not requested. This list must stay in step
        // with the one in hasFitPermissions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permission_list = new String[]{
                    android.Manifest.permission.BODY_SENSORS,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
            };
        } else {
            permission_list = new String[]{
                    android.Manifest.permission.ACTIVITY_RECOGNITION,
                    android.Manifest.permission.BODY_SENSORS,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
            };
        }

        requestPermissions(permission_list, 66);
    }

    /**
     * Validates permissions, then
     * launches the "choose account" dialog which starts the sign-in process.
     */
    protected void handleConnect() {
        Logger2.debug("handleConnect()");
        if (!hasFitPermissions()) {
            // If permissions not yet granted, just ask for them,
            // then return.
            Logger2.debug("handleConnect(): Asking for fit permissions");
            requestFitPermissions();
            return;
        }

        Activity activity = getActivity();
        if (activity != null) {
            GoogleSignInClient gsic = GoogleFitRepository.INSTANCE.buildSignInClient(getActivity());
            Intent i = gsic.getSignInIntent();
            Logger2.debug("handleConnect(): got signIn intent %s", i.toString());
            // The result comes back in onActivityResult under request code 55.
            startActivityForResult(i, 55);
        }
    }
    /**
     * This is called when the users has dismissed Google Fit step.
     */
    protected void declineFitAndDismiss() {
        // Stores the same "fit signin declined" flag as skipFitAndDismiss, but dismisses first.
        dismiss();
        SharedPreferences prefs = AppPreferencesActivity.getDefaultPrefs();
        prefs.edit()
                .putBoolean("fit signin declined", true)
                .apply();
    }

    /**
     * Return true if permissions required for Google Fit integration have been
     * granted, false otherwise.
     *
     * @return true if permissions are available
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean hasFitPermissions() {
        int results[];
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            results = Permissions.checkPermissions(getActivity(), new String[]{
                    Manifest.permission.BODY_SENSORS,
                    Manifest.permission.ACCESS_FINE_LOCATION});
        } else {
            results = Permissions.checkPermissions(getActivity(), new String[]{
                    Manifest.permission.ACTIVITY_RECOGNITION,
                    Manifest.permission.BODY_SENSORS,
                    Manifest.permission.ACCESS_FINE_LOCATION});

        }

        boolean havePermission = true;
        // An empty results array counts as all granted.
        for(int r : results) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                havePermission = false;
                break;
            }
        }

        return havePermission;
    }

    /**
     * Show an error dialog if something goes wrong during Google Fit signin.
     * @param result a failed result from the GsoClient sign-in request, or null.
     */
    protected void showSignInErrorDialog(GoogleSignInResult result) {
        // A null result is never treated as a cancel, so the error dialog is shown.
        boolean canceled = false;
        if (result != null && isSignInCanceled(result)) {
            // Don't show for a cancelled sign-in
            canceled = true;
        }

        if (!canceled) {
            // Retry restarts the whole connect flow. Cancel, or backing out of the dialog,
            // dismisses this fragment too.
            new AlertDialog.Builder(getActivity())
                    .setMessage(StringResources.fitSignInError)
                    .setPositiveButton(StringResources.retry,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handleConnect();
                                }
                            })
                    .setNegativeButton(StringResources.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    FitSignInFragment.this.dismiss();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            FitSignInFragment.this.dismiss();
                        }
                    })
                    .create()
                            .show();
        }
    }

    /**
     * This is called when the user has either declined or skipped the Google Fit step
     * in login.
     */
    protected void skipFitAndDismiss() {
        SharedPreferences prefs = AppPreferencesActivity.getDefaultPrefs();
        prefs.edit()
                .putBoolean("fit signin declined", true) // Do not ask again
                .apply();

        dismiss();
    }

    /**
     * Return true if the result from "choose account" represents a cancellation action.
     *
     * @param result the result from the "choose account" call.
     * @return true if the result represents a cancel.
     */
    protected boolean isSignInCanceled(GoogleSignInResult result) {
        Status status = result.getStatus();
        int statusCode = status.getStatusCode();
        // Either of these two status codes counts as a cancel; any other code is an error.
        return (statusCode == 16 || statusCode == 12501);
    }

}
