/*
 * Shows the second manual page, with a replay button that stays hidden until the activity-scoped
 * view model reports that playback ended. When high quality is enabled, the page hands its video
 * resource to the view model and raises playerReady. A tap on the button calls replay and hides
 * the button again.
 */
package com.evdabex.onboarding;

import app.util2.ClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResourceIds;

public class Manual002Fragment extends Fragment {

    TextView actionButton;
    Triangle6LeadManualViewModel viewModel;

    private void onStateChanged(Boolean state) {
        if (state) {
            setViewVisible(true);
            // Posting false consumes the event, so a later observer registration, which LiveData
            // serves with its latest value, does not show the button again for the same ending.
            viewModel.playbackEnded.postValue(false);
        }
    }

    private void setViewVisible(boolean visible) {
        actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.fragmentManual002, container, false);
        actionButton = v.findViewById(ResourceIds.replayButton);
        // The button starts hidden; only a true playbackEnded value makes it visible.
        setViewVisible(false);
        v.findViewById(ResourceIds.replayButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                resetSetup();
                setViewVisible(false);
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(Triangle6LeadManualViewModel.class);
        // Without high quality the page sets no resource and leaves playerReady untouched.
        if (!viewModel.isHighQualityEnabled()) {
            setViewVisible(false);
        } else {
            // The resource is set before the ready flag is raised.
            viewModel.setResourceId(StringResourceIds.manualVideo002);
            viewModel.playerReady.setValue(true);
        }
        // The observer is tied to the view lifecycle, so it stops when this page's view is
        // destroyed.
        viewModel.playbackEnded.observe(getViewLifecycleOwner(), this::onStateChanged);
    }

    public void resetSetup() {
        viewModel.replay();
    }
}
