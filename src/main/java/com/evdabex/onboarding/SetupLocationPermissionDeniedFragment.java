/*
 * Shows the page reached when the location permission was denied, with a help link and a button
 * that opens the system app details screen. When the user returns from that screen with request
 * code 500, the page asks the hosting TriangleSetupActivity whether location permission is now
 * held. If it is, the page navigates to the next setup step; otherwise it stays.
 */
package com.evdabex.onboarding;

import app.util2.ClickListener;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.WebLinks;

import androidx.navigation.Navigation;

import logging.Logger2;

public class SetupLocationPermissionDeniedFragment extends Fragment {
    TextView titleText;
    TextView messageText;
    TextView linkText;
    private NavController navController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.fragmentLocationPermissionDenied,
                container, false);
        titleText = v.findViewById(ResourceIds.titleText);
        messageText = v.findViewById(ResourceIds.messageText);
        linkText = v.findViewById(ResourceIds.linkText);

        v.findViewById(ResourceIds.helpButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                openLocationHelp();
            }
        });
        v.findViewById(ResourceIds.primaryButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                openAppSettings();
            }
        });

        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        messageText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setText(getString(StringResources.locationDeniedTitle));
        messageText.setText(getString(StringResources.locationDeniedMessage));
        // The link text is a format string with the help link argument filled in.
        linkText.setText(getString(StringResources.helpLinkText, getString(StringResources.helpLinkArgument)));
        return v;
    }

    void openAppSettings() {
        // Opens the details screen for the package named in the URI; request code 500 is matched
        // in onActivityResult.
        final Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.evdabex.aliveecg"));
        startActivityForResult(i, 500);
    }

    void openLocationHelp() {
        AppUtils.openUrl(requireContext(), WebLinks.buildUrl("app-redirect/pairing-error-location-denied"));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller is found once the view exists, so onActivityResult depends on the view
        // having been created.
        navController = Navigation.findNavController(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Logger2.debug("onActivityResult Casey workaround");
        // The cast needs the fragment to be hosted by TriangleSetupActivity, or it throws
        // ClassCastException. Any other request code, or a permission that is still missing,
        // leaves the page unchanged.
        if (requestCode == 500 && ((TriangleSetupActivity)getActivity()).hasLocationPermission()) {
            navController.navigate(((ResourceIds.nextStepDestination)));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
