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
 * Shows the third manual page with a replay button that appears only after the activity-scoped
 * view model reports that playback ended. With high quality enabled, the page passes its video
 * resource to the view model and raises playerReady. Tapping the button replays through the view
 * model and hides the button again.
 */
public class Manual003Fragment extends Fragment {

    TextView actionButton;
    Triangle6LeadManualViewModel viewModel;

    private void onStateChanged(Boolean state) {
        if (state) {
            setViewVisible(true);
            // Resetting the value to false consumes the event, since LiveData would otherwise hand
            // the stale true to the next observer and show the button again.
            viewModel.playbackEnded.postValue(false);
        }
    }

    private void setViewVisible(boolean visible) {
        actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.fragmentManual003, container, false);
        actionButton = v.findViewById(ResourceIds.replayButton);
        // Hidden until a true playbackEnded value arrives.
        setViewVisible(false);
        v.findViewById(ResourceIds.replayButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // Replays directly through the view model and hides the button until the next
                // ending is reported.
                viewModel.replay();
                setViewVisible(false);
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(Triangle6LeadManualViewModel.class);
        // Without high quality the page keeps the button hidden and sets no resource.
        if (!viewModel.isHighQualityEnabled()) {
            setViewVisible(false);
        } else {
            // The resource is set first, then the ready flag is raised.
            viewModel.setResourceId(StringResourceIds.manualVideo003);
            viewModel.playerReady.setValue(true);
        }
        viewModel.playbackEnded.observe(getViewLifecycleOwner(), this::onStateChanged);
    }
}
