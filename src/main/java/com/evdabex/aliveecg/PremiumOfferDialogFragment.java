package com.evdabex.aliveecg;

import app.util2.ClickListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import json.JsonNavigator;

/**
 * Dialog that offers the Premium subscription and opens the subscribe screen.
 */
public class PremiumOfferDialogFragment extends DialogFragment
    implements ScreenBlank.ScreenBlankListener {

  /** Request code when launching the purchase activity. */
  private static final int RC_OPEN_PREMIUM_SUBSCRIBE = 27198;

  /**
   * Assigned in onCreateView and null until then.
   */
  Toolbar toolbar;

  /**
   * Assigned in onCreateView and null until then.
   */
  TextView subscribeButton;

  public PremiumOfferDialogFragment() {
    super();
  }

  /**
   * Shared close path for the toolbar's navigation icon. It dismisses without any result.
   */
  private void closeDialog(View clickedView) {
    dismiss();
  }

  /**
   * Dismisses the dialog once the subscribe activity returns successfully.
   *
   * @param requestCode The integer request code originally supplied to
   *                    startActivityForResult().
   * @param resultCode The integer result code returned by the child activity.
   * @param data An Intent, which can return result data to the caller.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results for other request codes, and a cancel or any other non-OK result, leave the dialog
    // open.
    if (requestCode == RC_OPEN_PREMIUM_SUBSCRIBE) {
      if (resultCode == Activity.RESULT_OK) {
        dismiss();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setStyle has to run before the dialog is created, so it goes here and not in onCreateView.
    setStyle(STYLE_NORMAL, StyleResources.themeStyleF);
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState
  ) {

    JsonNavigator pricePremium = JsonNavigator.parse(new UserProfile().load().getConnectionJson())
        .getChild("pricePremium").copy();

    // The price values are read but not shown.
    if (pricePremium.containsKey("amount")) {
      pricePremium.getStringValue("currency");
      pricePremium.getStringValue("amount");
    }

    // attachToRoot is false because the dialog attaches the returned view itself. The container
    // only supplies layout parameters.
    View rootView = inflater.inflate(LayoutResources.premiumOfferLayout, container, false);
    toolbar = rootView.findViewById(ViewIdResources.toolbarId);
    subscribeButton = rootView.findViewById(ViewIdResources.subscribeButtonId);

    toolbar.setNavigationOnClickListener(clickedView -> closeDialog(clickedView));

    subscribeButton.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        Intent intent = new Intent(getActivity(), PremiumSubscribeActivity.class);
        // This is started from the fragment, not the activity, so the result is delivered to this
        // fragment's onActivityResult.
        startActivityForResult(intent, RC_OPEN_PREMIUM_SUBSCRIBE);
      }
    });

    return rootView;
  }
}
