/*
 * Final onboarding screen. It records onboarding step 2 as soon as its view exists, and its Done
 * button closes the whole flow.
 */
package com.evdabex.onboarding;

import ui.OnSingleClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evdabex.aliveecg.AppIds;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.LayoutRes;

public class SetupComplete extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View  v = inflater.inflate(LayoutRes.setupComplete, container, false);

        v.findViewById(AppIds.doneButton).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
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
        AppPreferencesActivity.setOnboardingStep(2);
    }
}
