/*
 * Shows the third welcome page: it inflates its layout, centres the title and body horizontally
 * and fills them from string resources.
 */
package com.evdabex.onboarding;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;

public class WelcomeScreen03Fragment extends Fragment {

  TextView titleView;
  TextView bodyView;

  @Nullable @Override public View onCreateView(LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds2.fragmentWelcomeScreen03, container, false);
    // Both views are bound in onCreateView, so they already exist when onViewCreated runs.
    titleView = (TextView) view.findViewById(ResourceIds.welcomeTitle);
    bodyView = (TextView) view.findViewById(ResourceIds.welcomeBody);
    titleView.setGravity(Gravity.CENTER_HORIZONTAL);
    bodyView.setGravity(Gravity.CENTER_HORIZONTAL);

    titleView.setText(getString(StringResources.welcomeScreen03Title));
    bodyView.setText(getString(StringResources.welcomeScreen03Body));
    return view;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Both views are made visible once the view exists, whatever visibility the layout gives them.
    titleView.setVisibility(View.VISIBLE);
    bodyView.setVisibility(View.VISIBLE);
  }
}
