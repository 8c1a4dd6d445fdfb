/*
 * Shows a welcome page with the same title and body view ids as WelcomeScreen03Fragment, but with
 * its own layout, its own strings and start-aligned text.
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

public class WelcomeScreenFragment extends Fragment {

  TextView titleView;
  TextView bodyView;

  @Nullable @Override public View onCreateView(LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds2.fragmentWelcomeScreen, container, false);
    titleView = (TextView) view.findViewById(ResourceIds.welcomeTitle);
    bodyView = (TextView) view.findViewById(ResourceIds.welcomeBody);
    // Gravity.START aligns text to the left in left-to-right languages and to the right in
    // right-to-left ones.
    titleView.setGravity(Gravity.START);
    bodyView.setGravity(Gravity.START);

    titleView.setText(getString(StringResources.welcomeScreenTitle));
    bodyView.setText(getString(StringResources.welcomeScreenBody));
    return view;
  }

  /**
   * Unlike WelcomeScreen03Fragment, this leaves the title and body visibility as the layout sets
   * it.
   */
  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }
}
