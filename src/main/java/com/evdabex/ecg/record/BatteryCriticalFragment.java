/*
 * Builds the critical-battery screen by filling in the title, message, icon and bottom text that
 * the base record fragment provides. Tapping the bottom text closes the hosting activity. onAction
 * opens a help page in the browser. It uses the "help url" argument when present, and otherwise a
 * default URL built from a redirect path.
 */
package com.evdabex.ecg.record;

import resources.CommonStrings;
import core.Drawables;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BatteryCriticalFragment extends BaseRecordFragment {

    private void onActionClicked(View view) {
        getActivity().finish();
    }

    @Override
    void onAction() {
        final String defaultUrl = WebUrls.buildUrl(
            "app-redirect/i-need-help-battery-critical"
        );

        Bundle arguments = getArguments();
        String helpUrl = defaultUrl;
        // When the key is present, its value replaces the default, even if that value is null.
        if (arguments != null && arguments.containsKey("help url")) {
            helpUrl = arguments.getString("help url");
        }
        EcgUtils.openInBrowser(requireContext(), helpUrl);
    }

    @Nullable
    @Override
    public View onCreateView(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        titleText.setText(CommonStrings.battery_critical_title);
        subtitleText.setText(CommonStrings.battery_critical_message);
        iconView.setImageResource(Drawables.battery_critical);
        bottomText.setText(CommonStrings.battery_critical_dismiss);

        // The bottom text works as the dismiss control and finishes the whole activity, not just
        // this fragment.
        bottomText.setOnClickListener(view -> onActionClicked(view));

        return root;
    }
}
