package app.ui.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;

/**
 * Binds an included insight overview row: title, trend icons and texts, an expand button with its info text, a loading state, a record button and a footer divider.
 */
public final class FormLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView labelSeven;

  @NonNull
  public final ImageView iconTwo;

  @NonNull
  public final TextView labelThree;

  @NonNull
  public final ImageView iconThree;

  @NonNull
  public final TextView labelFour;

  @NonNull
  public final AppCompatButton actionButton;

  @NonNull
  public final TextView labelOne;

  @NonNull
  public final ProgressBar pbInsightOverview;

  @NonNull
  public final TextView tvInsightOverviewLoadingMsg;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final View footerDivider;

  private FormLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView labelSeven, @NonNull ImageView iconTwo, @NonNull TextView labelThree, @NonNull ImageView iconThree, @NonNull TextView labelFour, @NonNull AppCompatButton actionButton, @NonNull TextView labelOne, @NonNull ProgressBar pbInsightOverview, @NonNull TextView tvInsightOverviewLoadingMsg, @NonNull ConstraintLayout contentLayout, @NonNull Button secondaryButton, @NonNull View footerDivider) {
    this.rootView = rootView;
    this.labelSeven = labelSeven;
    this.iconTwo = iconTwo;
    this.labelThree = labelThree;
    this.iconThree = iconThree;
    this.labelFour = labelFour;
    this.actionButton = actionButton;
    this.labelOne = labelOne;
    this.pbInsightOverview = pbInsightOverview;
    this.tvInsightOverviewLoadingMsg = tvInsightOverviewLoadingMsg;
    this.contentLayout = contentLayout;
    this.secondaryButton = secondaryButton;
    this.footerDivider = footerDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormLayoutBinding bind(@NonNull View rootView) {
    // Any missing required child view breaks out to the exception below.
    int id;
    missingId: {
      id = ResourceIds.labelSeven;
      TextView labelSeven = ViewBindings.findChildViewById(rootView, id);
      if (labelSeven == null) {
        break missingId;
      }

      id = ResourceIds.iconTwo;
      ImageView iconTwo = ViewBindings.findChildViewById(rootView, id);
      if (iconTwo == null) {
        break missingId;
      }

      id = ResourceIds.labelThree;
      TextView labelThree = ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = ResourceIds.iconThree;
      ImageView iconThree = ViewBindings.findChildViewById(rootView, id);
      if (iconThree == null) {
        break missingId;
      }

      id = ResourceIds.labelFour;
      TextView labelFour = ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = ResourceIds.actionButton;
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ResourceIds.labelOne;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = ResourceIds.pbInsightOverview;
      ProgressBar pbInsightOverview = ViewBindings.findChildViewById(rootView, id);
      if (pbInsightOverview == null) {
        break missingId;
      }

      id = ResourceIds.tvInsightOverviewLoadingMsg;
      TextView tvInsightOverviewLoadingMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvInsightOverviewLoadingMsg == null) {
        break missingId;
      }

      id = ResourceIds.contentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.secondaryButton;
      Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = ResourceIds.footerDivider;
      View footerDivider = ViewBindings.findChildViewById(rootView, id);
      if (footerDivider == null) {
        break missingId;
      }

      return new FormLayoutBinding((ConstraintLayout) rootView, labelSeven, iconTwo, labelThree, iconThree, labelFour, actionButton, labelOne, pbInsightOverview, tvInsightOverviewLoadingMsg, contentLayout, secondaryButton, footerDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
