/*
 * Builds an alert dialog with one e-mail field for a password reset and reports the typed address
 * to the host activity. The host must implement EmailEntryListener, which is checked when the
 * fragment attaches. Optional arguments prefill the field and carry a force flag that is passed
 * back unchanged.
 */
package com.evdabex.aliveecg;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.evdabex.telekardia.utils.AppUtils;

/**
 * Asks user to enter an e-mail address, for use in a forgot password flow.
 */
public class EmailEntryDialogFragment extends BaseDialogFragment {

    public interface EmailEntryListener {
        void onResetPassword(String email, boolean forceKardia);
    }

    EmailEntryListener listener;
    String email;
    boolean forceKardia;

    /**
     * Attaching fails with a ClassCastException if the host activity does not implement
     * EmailEntryListener, so the OK handler can rely on listener being set.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (EmailEntryListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnResetPasswordListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if ( args != null ) {
            // Both arguments are optional: email stays null and forceKardia stays false when there
            // is no bundle or the keys are missing.
            email = args.getString("email", null);
            forceKardia = args.getBoolean("force kardia",false);
        }
        final EditText editText = new EditText(getActivity());
        editText.setHint(StringResources.emailHint);
        editText.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        FrameLayout container = new FrameLayout(getActivity());
        int padding = getResources().getDimensionPixelSize(IdResources.dialogHorizontalPadding);
        container.setPadding(padding, 0, padding, 0);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the field spans the padded width and
        // wraps its own height.
        container.addView(editText, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
        if ( (email != null) ) {
            editText.setText(email);
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(StringResources.resetPasswordTitle)
                .setMessage(StringResources.resetPasswordMessage)
                .setView(container)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is passed exactly as typed, even when empty, together with the
                        // flag read from the arguments.
                        listener.onResetPassword(editText.getText().toString(), forceKardia);
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel is a no-op
                    }
                }).create();
        // Styling is applied after create() and before the framework shows the dialog.
        AppUtils.styleDialog(dialog);
        return dialog;
    }

}
