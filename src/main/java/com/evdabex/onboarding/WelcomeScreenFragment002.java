/*
 * Onboarding page that inflates its layout and fills two text views with its primary and secondary
 * welcome strings, both aligned to the end edge.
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

public class WelcomeScreenFragment002 extends Fragment {

    TextView primaryText;
    TextView secondaryText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(LayoutIds2.fragmentWelcomeScreen002, container, false);
        primaryText = v.findViewById(ResourceIds.primaryText);
        secondaryText = v.findViewById(ResourceIds.secondaryText);
        // END aligns text to the right in left-to-right layouts and to the left in right-to-left
        // ones.
        primaryText.setGravity(Gravity.END);
        secondaryText.setGravity(Gravity.END);
        primaryText.setText(getString(StringResources.welcomeScreen002Primary));
        secondaryText.setText(getString(StringResources.welcomeScreen002Secondary));

        return v;
    }
}
