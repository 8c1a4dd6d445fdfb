/*
 * Handles the export button of the password dialog: it dismisses the dialog, checks on an io
 * thread whether the first selected record is GDPR-locked, and handles the answer on the main
 * thread. A locked record in a GDPR country with the "disable_ekg_storage" preference set opens
 * the consent dialog, whose UnlockCallback later calls resumeAfterUnlock; every other case goes
 * straight to the network check that starts the report.
 */
package com.evdabex.aliveecg;

import com.evdabex.telekardia.utils.AppUtils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.dialog2.ActionDialogFragment2;
import app.util2.ClickListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

class ExportClickListener extends ClickListener {
    final PdfReportDialogFragment fragment;
    final TextView textView;
    final AlertDialog dialog;

    ExportClickListener(PdfReportDialogFragment fragment, TextView textView, AlertDialog dialog) {

        super();
        this.fragment = fragment;
        this.textView = textView;
        this.dialog = dialog;
    }

    @Override public void doClick(View clickedView) {
        AppUtils.hideKeyboard(textView);
        dialog.dismiss();
        // Disposes an earlier lock check that is still pending, so repeated clicks never leave two
        // checks that each try to start a report.
        if (fragment.subscription != null ) {
            if (!fragment.subscription.isDisposed()) {
                fragment.subscription.dispose();
            }
        }
        //check to see if gdpr lock
        fragment.subscription = Observable.fromCallable(() -> checkRecordLocked())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onLockCheckDone(result));

    }

    private Boolean checkRecordLocked() throws Exception {
        //query whether the first record is gdpr locked
        return fragment.database.isEcgGdprBlocked( fragment.rowIds.get(0));
    }

    private void onLockCheckDone(Boolean gdprLocked) throws Exception {
        // All three conditions must hold; a locked record with the preference left at its default
        // false skips the consent dialog.
        boolean showUnlock = AppUtils.isGdprCountry(new UserProfile().load2().country) &&
                AppPreferencesActivity.getDefaultPrefs().getBoolean("disable_ekg_storage", false) && gdprLocked;
        if (showUnlock) {
            AppPreferencesActivity.showAltConsentDialog(fragment.requireActivity(), new UnlockCallback(this));
        } else {
            checkNetworkAndStart();
        }
    }

    private void checkNetworkAndStart() {

        // With a validated network but an empty password nothing starts, so this path only reports
        // once a password is set.
        if (AliveECGApp.isNetworkValidated()) {
            if (!TextUtils.isEmpty(fragment.password)) {
                fragment.startReport();
            }
        } else {

            //no network
            fragment.resetState();

            // The local variable shadows the field, hence this.fragment for the activity lookup.
            DialogFragment fragment = new ActionDialogFragment2();
            fragment.setCancelable(true);
            fragment.show(this.fragment.getActivity().getSupportFragmentManager(),"No Network Connection");
        }

    }

    static void resumeAfterUnlock(ExportClickListener exportClickListener) {
        exportClickListener.checkNetworkAndStart();
    }


}
