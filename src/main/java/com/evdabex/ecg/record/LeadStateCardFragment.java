/*
 * Shows exactly one of three notice cards in a fragment, picked from the lead state that an
 * activity-scoped EcgMonitorViewModel publishes. onAttach first takes the parent fragment as the
 * StatusListener, and onCreateView inflates the layout and wires each card's buttons.
 * onActivityCreated then starts observing the lead state, so updates only arrive once the card
 * fields are set. A tutorial button forwards clicks to the parent, and a contact button opens a
 * support page in the browser.
 */
package com.evdabex.ecg.record;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.universal_monitor.LeadState;

import timber.log.Timber;
import app.dialog.DebouncedClickListener;
import app.util.Pair2;

public class LeadStateCardFragment extends Fragment {
  /**
   * Found in bindCards; onLeadStateChanged keeps exactly one of the three visible.
   */
  CardView onStateCard;
  CardView offStateCard;
  CardView nullStateCard;
  /**
   * Set in onAttach to the parent fragment; tutorial button clicks are forwarded to it.
   */
  private StatusListener tutorialListener;

  /**
   * Runs from onCreateView, so every later use of the card fields depends on this lookup having
   * run first.
   */
  private void bindCards(View v) {
    nullStateCard = v.findViewById(R.id.cardNoLeadInformation);
    offStateCard = v.findViewById(R.id.cardLeadOff);
    onStateCard = v.findViewById(R.id.cardLeadOn);

    setupCard(nullStateCard);
    setupCard(offStateCard);
    setupCard(onStateCard);

  }

  private void setupCard(CardView card) {
    Button btnContact = (Button) card.findViewById(R.id.buttonContactCustomerSupport);
    Button btnTutorial = (Button) card.findViewById(R.id.buttonTutorial);
    // Cards without a tutorial button skip this step. The button is shown only when the app's
    // package name contains "com.evdabex." in any letter case.
    if(btnTutorial != null) {
      // The fragment is attached while onCreateView runs, so getContext() returns a context here.
      String packageName = getContext().getPackageName();
      Timber.d("SDK package name %s", packageName);
      if (packageName.toLowerCase().contains("com.evdabex.")) {
        btnTutorial.setVisibility(View.VISIBLE);
      } else {
        btnTutorial.setVisibility(View.GONE);
      }
      // The debounced listener drops repeat taps that come in quick succession, so the parent is
      // not told twice for one intended tap.
      btnTutorial.setOnClickListener(new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
          if(tutorialListener != null) {
            tutorialListener.onStatusChanged();
          }
        }
      });
    }

    if (btnContact != null) {
      btnContact.setOnClickListener(this::onContactClicked);
    }
  }

  private void onContactClicked(View v) {
    openSupportPage();
  }

  void openSupportPage() {
    // Any exception while opening the page, such as no app able to show it, is logged and
    // swallowed rather than crashing the screen.
    try {
      EcgUtils.openInBrowser( requireContext(), "https://help.example/hc/en-us/articles/4403386440979");
    } catch (Exception e) {
      Timber.e(e, "Exception in KardiaCardBatteryError contact customer care url ");
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Bound to the view lifecycle, so the observer goes away with the view and never touches cards
    // from a destroyed view.
    getViewModel().getLeadState().observe(getViewLifecycleOwner(), this::onLeadStateChanged);
  }


  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // When the fragment sits directly in an activity, getParentFragment() is null, the instanceof
    // check fails and attaching throws.
    Fragment fragment = getParentFragment();
    if(fragment instanceof StatusListener) {
      tutorialListener = (StatusListener) fragment;
    } else {
      throw new RuntimeException("Must Implement Tutorial Click Listener");
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.view_lead_notices, container, false);
    bindCards(v);
    return v;
  }

  /**
   * Scoped to the activity, so each call returns the same stored ViewModel that sibling fragments
   * of that activity also see.
   */
  protected EcgMonitorViewModel getViewModel() {
    return new ViewModelProvider(requireActivity()).get(EcgMonitorViewModel.class);
  }

  public void onLeadStateChanged(Pair2<LeadState,LeadState> state) {
    Timber.d("leadStateUpdated: %s", state);
    // A null pair means no lead information yet, so the no-information card is shown.
    if(state == null) {
      offStateCard.setVisibility(View.GONE);
      nullStateCard.setVisibility(View.VISIBLE);
      onStateCard.setVisibility(View.GONE);
      return;
    }
    // Only state.first picks the card; state.second is only logged. For example, (OFF, anything)
    // shows the off card, and any other first value shows the on card.
    if(state.first != LeadState.OFF) {
      offStateCard.setVisibility(View.GONE);
      nullStateCard.setVisibility(View.GONE);
      onStateCard.setVisibility(View.VISIBLE);
    } else {
      offStateCard.setVisibility(View.VISIBLE);
      nullStateCard.setVisibility(View.GONE);
      onStateCard.setVisibility(View.GONE);
    }

  }

}
