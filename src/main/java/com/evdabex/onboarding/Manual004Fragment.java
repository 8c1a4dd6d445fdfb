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

/**
 * Shows the fourth manual page with a replay button that stays hidden until the activity-scoped
 * view model reports that playback has ended. When high quality is enabled, it passes its video
 * resource to the view model and sets playerReady. The button replays through resetSetup and hides
 * itself again.
 */
public class Manual004Fragment extends Fragment {
    TextView actionButton;
    Triangle6LeadManualViewModel viewModel;

    private void onStateChanged(Boolean state) {
        if (state) {
            setViewVisible(true);
            // Setting false right away consumes the ending, so a new observer, which LiveData
            // serves with the latest value, does not reveal the button for the same ending again.
            viewModel.playbackEnded.postValue(false);
        }
    }

    private void setViewVisible(boolean visible) {
        actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.fragmentManual004, container, false);
        actionButton = v.findViewById(ResourceIds.replayButton);
        // The button starts hidden; only a true playbackEnded value reveals it.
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
        // Without high quality no resource is set and playerReady is left as it is.
        if (!viewModel.isHighQualityEnabled()) {
            setViewVisible(false);
        } else {
            // The resource is set before the ready flag goes up.
            viewModel.setResourceId(StringResourceIds.manualVideo004);
            viewModel.playerReady.setValue(true);
        }
        // Observation is bound to the view lifecycle and ends when this page's view is destroyed.
        viewModel.playbackEnded.observe(getViewLifecycleOwner(), this::onStateChanged);
    }

    public void resetSetup() {
        viewModel.replay();
    }
}
