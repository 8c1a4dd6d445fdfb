/*
 * Inflates the scanning screen of device setup and fills its centered title and body from string
 * resources. It has no buttons and no state of its own.
 */
package com.evdabex.onboarding;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;

public class SetupScanFragment extends Fragment  {

    TextView titleView;
    TextView bodyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                LayoutIds2.setupScanLayout, container, false);

        titleView = rootView.findViewById(ResourceIds.title);
        bodyView = rootView.findViewById(ResourceIds.body);

        // Gravity is set in code on each view, the same way the other setup screens do it.
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        bodyView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setText(getString(StringResources.scanTitle));
        bodyView.setText(getString(StringResources.scanBody));

        return rootView;
    }

}
