/*
 * Shows the record flow's NFC error screen. It sets a title, a subtitle naming the device, an NFC
 * error icon and a bottom action text that opens a help page in the browser. Fragment arguments
 * can override both the help link and the device name. Otherwise the link is built from a fixed
 * redirect path, and the name comes from the view model's current device selection.
 */
package com.evdabex.ecg.record;

import core.Drawables;
import resources.CommonStrings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NfcHelpFragment extends BaseRecordFragment {

    @Override
    void onAction() {
        // The built link is kept unless the arguments carry a "help url" key, whose value then
        // replaces it as is.
        String url = WebUrls.buildUrl("app-redirect/i-need-help-nfc-error");
        if (getArguments() != null && getArguments().containsKey("help url")) {
            url = getArguments().getString("help url");
        }
        EcgUtils.openInBrowser(requireContext(), url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.titleText.setText(CommonStrings.nfcErrorTitle);
        String deviceName = "";
        if (getArguments() != null && getArguments().containsKey("override_device_name")) {
            deviceName = getArguments().getString("override_device_name");
        }
        // Fall back to the name of the current device when no override was passed
        if (TextUtils.isEmpty(deviceName)) {
            if (!(getViewModel().getDeviceSelection() == null || getViewModel().getDeviceSelection().device == null || getViewModel().getDeviceSelection().device.getName() == null)) {
                deviceName = getViewModel().getDeviceSelection().device.getName();
            }
        }
        // When neither the override nor the device selection gives a name, the subtitle is
        // formatted with an empty string.
        this.subtitleText.setText(getString(CommonStrings.nfcErrorSubtitle, deviceName));
        this.iconView.setImageResource(Drawables.ic_nfc_error);
        this.bottomText.setText(CommonStrings.nfcErrorAction);
        this.bottomText.setOnClickListener(clickedView -> onAction());
        return view;
    }

    private void onActionClicked(View view) {
        openNfcSettings();
    }

    /**
     * Opens the system NFC settings screen through its settings intent action.
     */
    private void openNfcSettings() {
        startActivity(new Intent("android.settings.NFC_SETTINGS"));
    }
}
