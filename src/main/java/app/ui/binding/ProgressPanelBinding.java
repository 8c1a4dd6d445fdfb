/*
 * Wraps a progress panel whose root is a RelativeLayout. It exposes icons, a button, status and
 * percent texts, layout rows and a Material LinearProgressIndicator. It is created only through
 * bind. ControlPanelBinding.bind calls it on the view found under ViewIds.control_progress, so a
 * missing id here surfaces as the exception thrown from that outer bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import androidx.viewbinding.ViewBinding;

import app.attrs.ViewIds;

public final class ProgressPanelBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final ImageView icon;

  public final Button actionButton;

  public final ImageView statusIcon;

  public final TextView statusText;

  /**
   * Always the same object as the root returned by getRoot, not a separate child.
   */
  public final RelativeLayout topRow;

  public final RelativeLayout bottomRow;

  public final LinearLayout extraRow;

  public final LinearProgressIndicator progressBar;

  public final TextView percentText;

  private ProgressPanelBinding(RelativeLayout rootView, ImageView icon, Button actionButton,
      ImageView statusIcon, TextView statusText, RelativeLayout topRow, RelativeLayout bottomRow,
      LinearLayout extraRow, LinearProgressIndicator progressBar, TextView percentText) {
    this.rootView = rootView;
    this.icon = icon;
    this.actionButton = actionButton;
    this.statusIcon = statusIcon;
    this.statusText = statusText;
    this.topRow = topRow;
    this.bottomRow = bottomRow;
    this.extraRow = extraRow;
    this.progressBar = progressBar;
    this.percentText = percentText;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ProgressPanelBinding bind(View rootView) {
    // Every required view must be present; otherwise the missing id is reported.
    int id;
    // Each id is assigned before its lookup, so on a break the message names the first absent
    // view. For example, with the icon and button present but status_icon missing, the status_icon
    // id is reported.
    missingId: {
      id = ViewIds.progress_icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = ViewIds.progress_action_button;
      Button actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = ViewIds.status_icon;
      ImageView statusIcon = rootView.findViewById(id);
      if (statusIcon == null) {
        break missingId;
      }

      id = ViewIds.status_text;
      TextView statusText = rootView.findViewById(id);
      if (statusText == null) {
        break missingId;
      }

      // topRow is taken from the root itself with no lookup, so it can never be missing. The cast
      // runs before the remaining lookups, so a root that is not a RelativeLayout throws
      // ClassCastException at this step.
      RelativeLayout topRow = (RelativeLayout) rootView;

      id = ViewIds.bottom_row;
      RelativeLayout bottomRow = rootView.findViewById(id);
      if (bottomRow == null) {
        break missingId;
      }

      id = ViewIds.extra_row;
      LinearLayout extraRow = rootView.findViewById(id);
      if (extraRow == null) {
        break missingId;
      }

      id = ViewIds.progress_bar;
      LinearProgressIndicator progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = ViewIds.percent_text;
      TextView percentText = rootView.findViewById(id);
      if (percentText == null) {
        break missingId;
      }

      return new ProgressPanelBinding((RelativeLayout) rootView, icon, actionButton, statusIcon,
          statusText, topRow, bottomRow, extraRow, progressBar, percentText);
    }
    // Reports the id from the failed step by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
