/*
 * Builds a themed Dialog from a layout with two buttons: connect calls handleConnect and decline
 * calls declineFitAndDismiss, both inherited from FitSignInFragment. It overrides onCreateDialog,
 * so the framework shows this Dialog instead of building its own.
 */
package com.evdabex.aliveecg;

import app.util2.ClickListener;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

public class ChoiceDialogFragment extends FitSignInFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity(), ThemeStyleIds.themeStyleB);
        dialog.setContentView(LayoutIds2.layoutChoiceDialog);
        View connectBtn = dialog.findViewById(ResourceIds.idChoiceConnectButton);
        connectBtn.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                handleConnect();
            }
        });

        View declineBtn = dialog.findViewById(ResourceIds.idChoiceDeclineButton);
        declineBtn.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                declineFitAndDismiss();
            }
        });

        return dialog;
    }
}
