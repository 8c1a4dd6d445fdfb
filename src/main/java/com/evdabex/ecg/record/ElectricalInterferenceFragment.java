/*
 * Shows the electrical interference error on the shared BaseRecordFragment layout, filling in its
 * title, message and icon. The bottom text calls retryRecording on the shared view model to try
 * again. The action button opens a help page, which a "help url" argument can replace.
 */
package com.evdabex.ecg.record;

import core.Drawables;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import resources.CommonStrings;

public class ElectricalInterferenceFragment extends BaseRecordFragment {

    @Override
    void onAction() {
        String url = WebUrls.buildUrl("app-redirect/i-need-help-electrical-interference");
        // A "help url" key holding null replaces the default with null, and openInBrowser then
        // catches the resulting failure.
        if (getArguments() != null && getArguments().containsKey("help url")) {
            url = getArguments().getString("help url");
        }
        EcgUtils.openInBrowser(requireContext(), url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        titleText.setText(CommonStrings.electrical_interference_title);
        subtitleText.setText(CommonStrings.electrical_interference_message);
        iconView.setImageResource(Drawables.ic_electrical_interference);

        bottomText.setText(CommonStrings.try_again);
        bottomText.setOnClickListener(this::onActionClicked);

        actionButton.setText(CommonStrings.need_help);

        return view;
    }

    /**
     * Starts a new recording through the view model instead of closing this screen itself.
     */
    private void onActionClicked(View view) {
        getViewModel().retryRecording();
    }
}
