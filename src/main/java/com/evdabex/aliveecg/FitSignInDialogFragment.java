/*
 * Shows the connect-or-decline prompt as a dialog fragment whose view is inflated in onCreateView;
 * connect calls the inherited handleConnect, and decline calls declineFitAndDismiss. Whenever the
 * dialog is dismissed, it records "fit signin declined" as true in the default preferences and
 * finishes the hosting activity.
 */
package com.evdabex.aliveecg;

import app.util2.ClickListener;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import logging.Logger2;

public class FitSignInDialogFragment extends FitSignInFragment {

    /**
     * Static entry point: applies the normal style with a custom theme and shows the dialog under
     * FitSignInFragment.TAG in the activity's support fragment manager.
     */
    public static void showSignInDialog(FragmentActivity fragmentActivity) {
        FitSignInDialogFragment dialog = new FitSignInDialogFragment();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, ThemeStyleIds.themeStyleI);
        dialog.show(fragmentActivity.getSupportFragmentManager(), FitSignInFragment.TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds2.layoutFitSignInDialog, container, true);
        Button button = view.findViewById(ResourceIds.idFitConnectButton);
        // Each button is wired only if the layout contains it; a missing button is skipped without
        // error.
        if (button != null) {
            button.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View view) {
                    handleConnect();
                }
            });
        }

        if (view.findViewById(ResourceIds.idFitDeclineButton) != null) {
            view.findViewById(ResourceIds.idFitDeclineButton).setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View view) {
                    declineFitAndDismiss();
                }
            });
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Logger2.d("onDismiss: called");
        // Written on every dismissal, whichever button was used, before the activity is finished
        // and the superclass handles the dismissal.
        AppPreferencesActivity.getDefaultPrefs().edit().putBoolean("fit signin declined", true).apply();
        requireActivity().finish();
        super.onDismiss(dialog);
    }
}
