/*
 * Binds a panel layout with a button, four text views and an included sub-layout, which is wrapped
 * in its own TimelineItemBinding. Callers can inflate, with or without a parent, or bind an
 * existing tree. Both inflate forms end in bind, which resolves each child by id, binds the
 * include as soon as it is found, and throws naming the first absent id. The nested binding is
 * built from the include's root view, so its contents are reached through headerInclude.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ToolbarPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView detailText;

  /**
   * This field is a child binding rather than a view. The include's root is used only to create it
   * and is not kept as a separate field.
   */
  @NonNull
  public final TimelineItemBinding headerInclude;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView subtitleText;

  private ToolbarPanelBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionButton,
      @NonNull TextView detailText, @NonNull TimelineItemBinding headerInclude,
      @NonNull TextView titleText, @NonNull TextView footerText, @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.detailText = detailText;
    this.headerInclude = headerInclude;
    this.titleText = titleText;
    this.footerText = footerText;
    this.subtitleText = subtitleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the inflater has no container to take layout parameters from, and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying the parent with attach set to false keeps the returned view as the layout's root,
    // which is what bind needs.
    View root = inflater.inflate(LayoutIds2.toolbar_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarPanelBinding bind(@NonNull View rootView) {
    // Leaving the block early reports the id of the first missing view.
    int id;
    missingId: {
      // Lookups run button, detail, footer, include, title, subtitle. When several are absent, the
      // earliest in this sequence is reported.
      id = ResourceIds.toolbar_action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ResourceIds.toolbar_detail_text;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = ResourceIds.toolbar_footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = ResourceIds.toolbar_header_include;
      // The include is fetched as a plain View because only its presence is checked here. Its
      // children are resolved by TimelineItemBinding.bind.
      View headerInclude = ViewBindings.findChildViewById(rootView, id);
      if (headerInclude == null) {
        break missingId;
      }
      // This runs before the title and subtitle are looked up. Anything it throws propagates ahead
      // of a missing-id error for those two views.
      TimelineItemBinding binding_headerInclude = TimelineItemBinding.bind(headerInclude);

      id = ResourceIds.toolbar_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.toolbar_subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. Arguments follow constructor order, with the title
      // placed after the nested binding and the footer before the subtitle.
      return new ToolbarPanelBinding((ConstraintLayout) rootView, actionButton, detailText,
          binding_headerInclude, titleText, footerText, subtitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
