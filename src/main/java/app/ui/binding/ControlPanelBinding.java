/*
 * Wraps a control-panel view tree in typed, non-null fields: a button, an image, four text views
 * and three nested bindings. inflate builds the tree and hands its root to bind. bind looks up
 * each child by id in a fixed order, then either builds the object or throws a
 * NullPointerException naming the first id it could not find. The nested header, footer and
 * progress bindings are created during that same bind call, so their own lookups run interleaved
 * with these.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.attrs.StringIds2;
import app.attrs.ViewIds;

/**
 * The constructor is private, so instances come only from bind, and every field refers to a view
 * that was actually found in the tree.
 */
public final class ControlPanelBinding implements ViewBinding {
  /**
   * Returned by getRoot, which narrows ViewBinding's View return type to ConstraintLayout.
   */
  private final ConstraintLayout rootView;

  public final Button button;

  public final ImageView imageView;

  public final ToggleCardBinding header;

  public final CardBarrierBinding footer;

  public final ProgressPanelBinding progress;

  public final TextView titleText;

  public final TextView subtitleText;

  public final TextView timeText;

  public final TextView durationText;

  private ControlPanelBinding(ConstraintLayout rootView, Button button, ImageView imageView,
      ToggleCardBinding header, CardBarrierBinding footer, ProgressPanelBinding progress,
      TextView titleText, TextView subtitleText, TextView timeText, TextView durationText) {
    this.rootView = rootView;
    this.button = button;
    this.imageView = imageView;
    this.header = header;
    this.footer = footer;
    this.progress = progress;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.timeText = timeText;
    this.durationText = durationText;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ControlPanelBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from parent
    // while the next lines decide whether to attach. When attachToParent is true, parent must be
    // non-null because addView is called on it.
    View root = inflater.inflate(StringIds2.control_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ControlPanelBinding bind(View rootView) {
    // Every required view must be present; otherwise the missing id is reported.
    int id;
    // Each step stores its id before searching, so a break leaves id holding the first missing
    // view. For example, if control_button is found but control_image is not, id equals
    // ViewIds.control_image when control reaches the throw below.
    missingId: {
      id = ViewIds.control_button;
      Button button = rootView.findViewById(id);
      if (button == null) {
        break missingId;
      }

      id = ViewIds.control_image;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = ViewIds.control_header;
      View header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }
      // ToggleCardBinding.bind runs before the later ids are checked, so a failure inside the
      // header's own tree is raised before any later missing id here.
      ToggleCardBinding headerBinding = ToggleCardBinding.bind(header);

      id = ViewIds.control_footer;
      View footer = rootView.findViewById(id);
      if (footer == null) {
        break missingId;
      }
      CardBarrierBinding footerBinding = CardBarrierBinding.bind(footer);

      id = ViewIds.control_progress;
      View progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }
      ProgressPanelBinding progressBinding = ProgressPanelBinding.bind(progress);

      id = ViewIds.control_title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.control_subtitle;
      TextView subtitleText = rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.control_time;
      TextView timeText = rootView.findViewById(id);
      if (timeText == null) {
        break missingId;
      }

      id = ViewIds.control_duration;
      TextView durationText = rootView.findViewById(id);
      if (durationText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other view type fails here with
      // ClassCastException even when every child is present.
      return new ControlPanelBinding((ConstraintLayout) rootView, button, imageView, headerBinding,
          footerBinding, progressBinding, titleText, subtitleText, timeText, durationText);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message
    // identifies the view in readable form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
