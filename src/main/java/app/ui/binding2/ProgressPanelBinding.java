/*
 * Binds a ConstraintLayout panel made of a title area, two Group helpers, a circular progress
 * indicator and an error card with its own text and button. inflate builds it from
 * LayoutIds2.progress_panel2 and calls bind, which resolves thirteen children by id in fixed
 * order. One child is handled differently: bind looks it up as a plain View and hands it to
 * FooterBinding.bind, so the panel holds a nested binding instead of a raw view. Any missing child
 * ends bind with a NullPointerException naming the first absent id.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProgressPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final TextView messageView;

  @NonNull
  public final TextView detailView;

  /**
   * A nested binding rather than a view, built from the view found under progress_panel_header
   * when this panel is bound.
   */
  @NonNull
  public final FooterBinding headerBinding;

  /**
   * contentGroup and loadingGroup are ConstraintLayout Group helpers; bind requires both ids to be
   * present, just like the visible views.
   */
  @NonNull
  public final Group contentGroup;

  @NonNull
  public final CircularProgressIndicator progressIndicator;

  @NonNull
  public final Group loadingGroup;

  @NonNull
  public final CardView errorCard;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final Button errorButton;

  private ProgressPanelBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleView,
      @NonNull ImageView iconView, @NonNull Button retryButton, @NonNull ImageView statusIcon,
      @NonNull TextView messageView, @NonNull TextView detailView,
      @NonNull FooterBinding headerBinding, @NonNull Group contentGroup,
      @NonNull CircularProgressIndicator progressIndicator, @NonNull Group loadingGroup,
      @NonNull CardView errorCard, @NonNull TextView errorText, @NonNull Button errorButton) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.iconView = iconView;
    this.retryButton = retryButton;
    this.statusIcon = statusIcon;
    this.messageView = messageView;
    this.detailView = detailView;
    this.headerBinding = headerBinding;
    this.contentGroup = contentGroup;
    this.progressIndicator = progressIndicator;
    this.loadingGroup = loadingGroup;
    this.errorCard = errorCard;
    this.errorText = errorText;
    this.errorButton = errorButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching happens below when requested, and then
    // parent must not be null.
    View root = inflater.inflate(LayoutIds2.progress_panel2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressPanelBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one ends in the exception below.
    int id;
    missingId: {
      id = ResourceIds.progress_panel_title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = ResourceIds.progress_panel_icon;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = ResourceIds.progress_panel_retry_button;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = ResourceIds.progress_panel_status_icon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = ResourceIds.progress_panel_message;
      TextView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      id = ResourceIds.progress_panel_detail;
      TextView detailView = ViewBindings.findChildViewById(rootView, id);
      if (detailView == null) {
        break missingId;
      }

      id = ResourceIds.progress_panel_header;
      // Typed as plain View because the binding keeps a FooterBinding for it, not the view itself.
      View headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }
      // Runs in the middle of the sequence, so any exception from FooterBinding.bind escapes
      // before contentGroup and the later ids are checked.
      FooterBinding headerBinding = FooterBinding.bind(headerView);

      id = ResourceIds.progress_panel_content_group;
      Group contentGroup = ViewBindings.findChildViewById(rootView, id);
      if (contentGroup == null) {
        break missingId;
      }

      id = ResourceIds.progress_panel_progress_indicator;
      // A view with this id of any other type throws ClassCastException at this cast.
      CircularProgressIndicator progressIndicator =
          (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = ResourceIds.progress_panel_loading_group;
      Group loadingGroup = ViewBindings.findChildViewById(rootView, id);
      if (loadingGroup == null) {
        break missingId;
      }

      id = ResourceIds.progress_panel_error_card;
      CardView errorCard = ViewBindings.findChildViewById(rootView, id);
      if (errorCard == null) {
        break missingId;
      }

      id = ResourceIds.progress_panel_error_text;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = ResourceIds.progress_panel_error_button;
      Button errorButton = ViewBindings.findChildViewById(rootView, id);
      if (errorButton == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all thirteen lookups and the header
      // binding succeeded.
      return new ProgressPanelBinding((ConstraintLayout) rootView, titleView, iconView, retryButton,
          statusIcon, messageView, detailView, headerBinding, contentGroup, progressIndicator,
          loadingGroup, errorCard, errorText, errorButton);
    }
    // id still holds the last id assigned, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
