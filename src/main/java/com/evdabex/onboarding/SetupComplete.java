/*
 * Final onboarding screen. It records onboarding step 2 as soon as its view exists, and its Done
 * button closes the whole flow.
 */
package com.evdabex.onboarding;

import app.util2.ClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evdabex.aliveecg.AppIds;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.LayoutIds2;

public class SetupComplete extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View  v = inflater.inflate(LayoutIds2.setupComplete, container, false);

        v.findViewById(AppIds.doneButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // finishAffinity finishes this activity and every activity below it in the task
                // with the same affinity, so no onboarding screens stay on the back stack.
                requireActivity().finishAffinity();
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This is written when the view is created, before Done is tapped, so the step is stored
        // even if the user leaves some other way.
        AppPreferencesActivity.setOnboardingMilestone(2);
    }
}
