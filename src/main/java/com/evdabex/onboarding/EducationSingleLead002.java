/*
 * Education screen whose action text starts hidden and appears when the activity-scoped
 * TriangleManualViewModel reports endedState true. Tapping the text replays through the view model
 * and hides it again. onViewCreated runs after onCreateView has set actionView; it binds the view
 * model, sets this screen's media when fade is supported, and starts observing endedState.
 */
package com.evdabex.onboarding;

import app.util2.ClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResourceIds;

public class EducationSingleLead002 extends Fragment {

  TextView actionView;

  TriangleManualViewModel viewModel;

  /**
   * Static forwarder for the anonymous click listener, with the same effect as
   * applyActionVisibility.
   */
  static void setActionVisibility (EducationSingleLead002 fragment, boolean visible) {
    fragment.applyActionVisibility(visible);
  }

  private void onReadyChanged (Boolean isReady) {
    // Posting false afterwards makes the next true a fresh change that shows the action again.
    // postValue delivers later on the main thread, not at once.
    if (isReady) {
      applyActionVisibility(true);
      // Switch value to neutral.
      viewModel.endedState.postValue(false);
    }
  }

  /**
   * GONE also removes the view from layout. actionView must already be set by onCreateView.
   */
  private void applyActionVisibility(boolean visible) {
    actionView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(LayoutIds2.educationSingleLead002, container, false);
    actionView = view.findViewById(ResourceIds.actionText);
    // Immediately hide the action view.
    applyActionVisibility(false);

    view.findViewById(ResourceIds.actionText)
        .setOnClickListener(new ClickListener() {
          @Override
          public void doClick (View view) {
            resetViewModel();
            setActionVisibility(EducationSingleLead002.this, false);
          }
        });

    return view;
  }

  @Override public void onViewCreated (View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Hook up to the view model.
    viewModel = new ViewModelProvider(requireActivity()).get(TriangleManualViewModel.class);

    if (!viewModel.isFadeSupported()) {
      applyActionVisibility(false);
    } else {
      viewModel.setMediaResource(StringResourceIds.singleLead002Media);
      viewModel.videoReady.setValue(true);
    }

    // The observer is tied to the view lifecycle, so observing stops when this view is destroyed.
    viewModel.endedState.observe(getViewLifecycleOwner(), isReady -> {
      onReadyChanged(isReady);
    });
  }

  protected void resetViewModel () {
    viewModel.replay();
  }
}
